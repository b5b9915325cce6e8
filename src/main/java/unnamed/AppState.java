/*
 * Holds the app-wide state that pages are built on: an ordered list of FormState pages with a
 * separate root page, option groups, page actions, display values such as size, scale, opacity and
 * animation, and two cache-backed image blobs. The blobs go through CacheStore under keys
 * remembered by loadStartupImages and loadImageBytes, so those must run before saveStartupImages,
 * readStartupImages or saveImageBytes use the same key. reset empties the pages and groups and
 * clears the current page, cached bytes and current name, but leaves the root page, items, keys
 * and image bytes as they are.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evdelia.webaxn.ui.BaseWidget;
import com.evdelia.webaxn.utils.PageAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class AppState {
    private int height;
    private float opacity;
    private float scale;
    private int delay;
    private int duration;
    private int width;
    private String key;
    private Vector<OptionGroup> groups;
    /**
     * Created in the constructor with this AppState as its owner.
     */
    public StateInfo info;
    Vector<PageAction> items;
    private String title;
    private boolean loaded = false;

    private byte[] cachedBytes;
    private String currentName;
    private ArrayList<FormState> pages;
    private FormState currentPage;
    private FormState rootPage;
    private Context appContext;
    private byte[] startupImages;
    private String startupKey;
    private String imageKey;
    private String titleText;
    private String subtitle;
    private boolean transparent = false;
    private boolean confirmed;

    public boolean enabled = false;
    public boolean visible = false;
    private boolean locked = false;
    public boolean popupShown = false;
    private boolean animated = false;
    private String animationName = null;
    public String url = null;
    public String path = null;
    public boolean cached = false;

    public AppState(Context context) {
        this.appContext = context;
        pages = new ArrayList();
        cachedBytes = null;
        currentName = null;
        startupKey = null;
        imageKey = null;
        titleText = null;
        subtitle = null;
        info = new StateInfo(this);
        confirmed = false;
    }

    /**
     * With an empty page list any index gives null; otherwise index must lie in 0..size-1 or
     * ArrayList.get throws.
     */
    public FormState getPage(int index) {
        return (pages.size() > 0 ? pages
                .get(index) : null);
    }

    /**
     * Returns the first page whose layout label equals label, or null. Pages without a layout or
     * with an empty label are skipped. label must be non-null once a labelled page is reached.
     */
    public FormState findPage(String label) {

        FormState match = null;

        Iterator<FormState> it = pages.iterator();

        while (it.hasNext()) {
            FormState p = it.next();

            if (p != null) {
                if (p.page != null) {

                    // Pages whose layout has a null or empty label can never match, even when
                    // label is empty.
                    if (!TextUtils.isEmpty(p
                            .page.label)) {

                        if (label
                                .equals(p.page.label)) {
                            match = p;
                            break;
                        }
                    }
                }
            }
        }

        return match;
    }

    /**
     * The list and vector objects are kept and emptied in place, so a reference returned earlier
     * by getGroups sees the change.
     */
    public void reset() {
        pages.clear();
        if (groups != null) {
            groups.clear();
        }

        currentPage = null;
        cachedBytes = null;
        currentName = null;
    }

    public void setScale(float value) {
        this.scale = value;
    }

    /**
     * The vector is made on first use, so getItems returns null until an item is added.
     */
    public void addItem(PageAction item) {
        if (this.items == null)
            this.items = new Vector();
        this.items.addElement(item);
    }

    public void setRootPage(FormState page) {
        this.rootPage = page;
    }


    public void addGroup(OptionGroup group) {
        if (groups == null) {
            groups = new Vector();
        }

        groups.add(group);
    }

    /**
     * groups is created even when list is null, so after this call getGroups no longer returns
     * null.
     */
    public void addGroups(Vector<OptionGroup> list) {
        if (groups == null) {
            groups = new Vector();
        }

        if ((groups != null) && (list != null)) {
            groups.addAll(list);
        }
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public void setAnimation(boolean b, String value) {
        animated = b;
        animationName = value;
    }

    public void setCachedBytes(byte[] data) {
        cachedBytes = data;
    }

    public int getPageCount() {
        return (pages != null ? pages.size() : 0);
    }

    /**
     * Same result as getPageCount.
     */
    public int countPages() {
        return (pages != null ? pages.size() : 0);
    }

    public void setOpacity(float value) {
        opacity = value;
    }

    public void setWidth(int value) {
        width = value;
    }

    public void addPage(FormState state) {
        pages.add(state);
    }

    public void setCurrentName(String value) {
        currentName = value;
    }

    public void setTransparent(boolean b) {
        transparent = b;
    }

    /**
     * Writes under the key last passed to loadStartupImages, with the same number 3 that
     * loadStartupImages passes to hasEntry.
     */
    public void saveStartupImages(byte[] data) {
        CacheStore.getInstance(appContext).saveBytes(startupKey, data,
                3);
    }

    public FormState getRootPage() {
        return rootPage;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public void removePage(FormState page) {
        pages.remove(page);
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setConfirmed(boolean b) {
        confirmed = b;
    }

    /**
     * A null array deletes the cached entry instead of saving, and the in-memory copy follows
     * either way, so getStartupImages then matches the cache. The key is the one last given to
     * loadImageBytes.
     */
    public void saveImageBytes(byte[] databytes) {
        if (databytes != null) {
            CacheStore.getInstance(appContext).saveBytes(imageKey, databytes,
                    6);
        } else {
            CacheStore.getInstance(appContext).deleteBytes(imageKey,
                    6);
        }

        startupImages = databytes;
    }

    public Vector<PageAction> getItems() {
        return items;
    }

    public void setDuration(int value) {
        this.duration = value;
    }

    /**
     * Only records the key and asks whether an entry exists; the bytes are fetched later by
     * readStartupImages.
     */
    public boolean loadStartupImages(String key) {
        startupKey = key;
        return CacheStore.getInstance(appContext).
                hasEntry(key,
                        "startup_images",
                        3);
    }

    public void setDelay(int value) {
        this.delay = value;
    }

    public void setTitleText(String value) {
        titleText = value;
    }

    public Vector<OptionGroup> getGroups() {
        return groups;
    }

    /**
     * Also records the key for saveImageBytes. Returns true only when the entry exists and its
     * bytes read back as non-null; those bytes are kept for getStartupImages. When no entry
     * exists, startupImages keeps its previous value.
     */
    public boolean loadImageBytes(String key) {
        imageKey = key;
        boolean loaded =
                CacheStore.getInstance(appContext)
                        .hasEntry(key, "startup_images",
                                6);
        if (loaded) {
            startupImages = CacheStore.getInstance(appContext)
                    .readBytes(key, "startup_images");
            if (startupImages == null) {
                loaded = false;
            }
        }

        return loaded;
    }

    public String getCurrentName() {
        return currentName;
    }

    public byte[] getCachedBytes() {
        return cachedBytes;
    }

    public String getKey() {
        return key;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getAnimationName() {
        return animationName;
    }

    public boolean isAnimated() {
        return animated;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored width passed through BaseWidget.opaqueColor, not the raw value given to
     * setWidth; getHeight does the same with height.
     */
    public int getWidth() {
        return BaseWidget.opaqueColor(width);
    }

    public int getHeight() {
        return BaseWidget.opaqueColor(height);
    }

    public int getDuration() {
        return duration;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Reads from the cache on each call under the key from loadStartupImages, unlike
     * getStartupImages, which returns the copy kept by loadImageBytes or saveImageBytes.
     */
    public byte[] readStartupImages() {
        return CacheStore.getInstance(appContext).
                readBytes(startupKey, "startup_images");
    }

    public String getTitleText() {
        return titleText;
    }

    public String getImageKey() {
        return imageKey;
    }

    public byte[] getStartupImages() {
        return startupImages;
    }
}
