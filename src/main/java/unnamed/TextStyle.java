package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.evdelia.webaxn.utils.FontLoader;
import com.evdelia.webaxn.utils.ViewUtils;

/**
 * Text styling values, where each has* flag records whether the matching setter ran.
 */
public class TextStyle {
    private String text;
    private String fontPath;
    private float fontSize;
    private float lineSpacing;
    private float letterSpacing;
    private int fontWeight;
    private int color;

    private int padding;
    private boolean hasFontWeight;
    private boolean hasColor;
    private boolean hasFontSize;
    private boolean hasPadding;
    private Typeface typeface = null;
    private String styleCode;
    Context context;

    /**
     * Static, so each constructor overwrites the density for all instances.
     */
    public static float density;

    public TextStyle(Context context, float density) {
        this.context = context;
        this.text = null;
        this.fontPath = null;
        // A fontSize of -1 and false flags mean "not set". Getters return the raw fields, so check
        // has* first.
        this.fontSize = -1;
        this.lineSpacing = 0f;
        this.letterSpacing = 0f;
        this.fontWeight = 0;
        this.color = 0;
        this.padding = 0;
        this.hasFontWeight = false;
        this.hasColor = false;
        this.hasFontSize = false;
        this.hasPadding = false;
        TextStyle.density = density;
    }

    public void setLineSpacing(float size) {
        this.lineSpacing = size;
    }

    public void setFontSize(int size) {
        this.hasFontSize = true;
        this.fontSize = size;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean hasColor() {
        return this.hasColor;
    }

    public void setLetterSpacing(float size) {
        this.letterSpacing = size;
    }

    public void setFontWeight(int weight) {
        this.hasFontWeight = true;
        this.fontWeight = weight;
    }

    public void setFontPath(String path) {
        this.fontPath = path;
    }

    public boolean hasFontWeight() {
        return this.hasFontWeight;
    }

    public void setPadding(int size) {
        this.hasPadding = true;
        this.padding = size;
    }

    /**
     * A null or empty code is stored as "B".
     */
    public void setStyleCode(String styleCode) {
        if (!TextUtils.isEmpty(styleCode)) {
            this.styleCode = new String(styleCode);
        } else {
            this.styleCode = "B";
        }
    }

    public boolean hasFontSize() {
        return this.hasFontSize;
    }

    public String getText() {
        return this.text;
    }

    public void setColor(int code) {
        this.hasColor = true;
        this.color = code;
    }

    /**
     * An empty path is ignored, and a load failure keeps the previous typeface. The fontPath field
     * is not used here.
     */
    public void loadFont(String path) {
        if (!TextUtils.isEmpty(path)) {

            try {
                this.typeface = FontLoader.loadTypeface(path);
            } catch (Exception e) {
            }

        }
    }

    public String getFontPath() {
        return this.fontPath;
    }

    public String getStyleCode() {
        return this.styleCode;
    }

    /**
     * Scaled on every call, and an unset -1 is passed through the scaling too.
     */
    public float getFontSize() {
        float fw = fontSize;
        return ViewUtils.scaleTextSize(context, fw);
    }

    public int getFontWeight() {
        return this.fontWeight;
    }

    public int getPadding() {
        return this.padding;
    }

    public int getColor() {
        return this.color;
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

}
