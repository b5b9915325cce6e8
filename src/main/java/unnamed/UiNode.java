/*
 * Holds the attributes of one element in a tree of UI nodes as public fields, and turns textual
 * size, offset and padding values into pixel integers. Child nodes and events are kept in vectors
 * that are created on first add, while layoutNodes is created by the constructor. Each resolve
 * method reads one string field, trims it and stores the trimmed text back, then reads it as a
 * percentage of the argument, a "px" value or a bare number. The last two are multiplied by the
 * density given to the constructor. Parse failures are caught and printed, so a bad value yields
 * the method's default: 0 for size, offsets and padding, and -2 for the min and max limits.
 */
package unnamed;

import android.graphics.Bitmap;

import com.evdelia.webaxn.ui.BaseWidget;
import com.evdelia.webaxn.ui.LayoutNode;
import com.evdelia.webaxn.utils.PageAction;
import com.evdelia.webaxn.utils.TextStyle;
import com.evdelia.webaxn.utils.ViewUtils;

import java.util.HashMap;
import java.util.Vector;

public class UiNode {
    /**
     * Raw size; the constructor sets -1. Callers read it scaled through getSize, and only setSize
     * records that it was given.
     */
    public int size;
    /**
     * Multiplier for "px" and bare-number values in every resolve method; with density 2.0, "10px"
     * and "10" both resolve to 20.
     */
    public float density;
    public String target;
    public String content;
    public UiNode parent;
    public String cssClass;
    public int columns = 1;
    public int rows = 0;

    public String hAlign = "L";
    public String vAlign = "T";
    public String caption = null;
    public String defaultText = null;
    public String hint;
    /**
     * left, top, right, bottom, paddingLeft and paddingTop are raw texts for the matching resolve
     * methods, which replace each with its trimmed copy.
     */
    public String text, left, top, right, bottom, paddingLeft, paddingTop;

    public String altText = null;
    public String title = null;
    public String summary = null;

    public boolean underline = false;
    public boolean italic = false;
    public boolean strikethrough = false;

    public String name;
    public String value;

    /**
     * Stays null until assigned from outside, unlike entries below, which starts as an empty
     * vector.
     */
    public Vector<OptionEntry> options = null;
    public Object data, label;

    public boolean multiline = true, editable = true;
    public boolean visible = true, enabled = true, scrollable = true, focusable = true;
    public boolean showing = false, highlighted = false;
    public boolean hidden, checked, autoSize, selected, wrap;

    public HashMap<String, FileUpload> attributes;
    public Vector<DataRecord> entries = new Vector<>();
    /**
     * Raw texts read by the resolve methods; the min and max fields may also hold "equal", which
     * resolves to -2.
     */
    public String minWidth, minHeight, maxWidth, maxHeight, width, height;

    public String onLoad, onFocus, onBlur;
    public String action;
    public BaseWidget view;
    /**
     * Null until the first addChild call, so code that walks the tree must allow a node with no
     * children vector.
     */
    public Vector<UiNode> children;

    public String display,format,overflow,verticalAlign,alignment,borderColor,backgroundColor,textColor,cssId,fontName;
    public int tabIndex, selectedIndex, maxLength, cursor;
    public int dirty = 0;
    public int spanX = 1;
    public int depth = 2;

    /**
     * Created in the constructor, so it is non-null on every new node.
     */
    public Vector<LayoutNode> layoutNodes;

    public byte[] imageData;

    public Layout scroller;
    public long timestamp = 0L;
    public int scrollPos = 0;

    public Bitmap image, focusedImage;

    public String src;

    public byte[] cacheBytes, imageBytes, rawBody;

    public boolean loaded = false;
    public boolean pending = false;

    /**
     * Null until the first addEvent call.
     */
    public Vector<ItemList> events;

    public int zIndex;

    public float opacity;

    public boolean disabled;
    /**
     * False from the constructor and set to true only by setSize; assigning the public size field
     * directly leaves it false.
     */
    private boolean sizeSet;
    public int[] rgbPixels;

    public LayoutSpec progressSpec = null;
    public Spacing spacing = null;
    public Insets backgroundCorners = null;
    public String onClick, onChange, errorMessage, placeholder;
    public TextStyle textStyle;
    public String baseUrl, lang, scheme, host, path, query, encoding, fragment, anchor, charset, mimeType;
    public OptionEntry payload;

    /** Link the node opens (the field's key is name). */
    public String url;
    public String alias;
    /** Actions by event or gesture name, e.g. "onchange", "rightswipe". */
    public HashMap<String, PageAction> gestureActions;
    public String tapAction;
    /** The chosen page of a paged widget in [0], kept when it is there. */
    public int[] selection;
    public String altAction, postAction, moduleName, actionName, link, leftLink, rightLink;
    public boolean requestMode;
    public String requestFlags;
    public String contentType, contentName, contentExtras;
    public String sourceId, trackingLabel;
    public Object imageRequest;
    public String frameNames;
    public boolean mandatory, validateOnSubmit, persistent;
    public String hiddenValue;
    public byte[] rawData, mediaData;
    public Bitmap bitmap, previewBitmap;

    /**
     * Sets defaults the field initialisers do not: size and zIndex -1, opacity to
     * BaseWidget.fullAlpha, and an empty layoutNodes vector. The density is kept for all later
     * pixel conversions.
     */
    public UiNode(float density) {
        size = -1;
        this.density = density;
        zIndex = -1;
        opacity = BaseWidget.fullAlpha;
        disabled = false;
        sizeSet=false;
        layoutNodes = new Vector<>();
    }

    public int getSize() {
        // Returns the stored size after ViewUtils.scaleSize, not the raw value, so the stored -1
        // of an unset node is also passed through the scaling.
        return ViewUtils.scaleSize(size);
    }

    public void setSize(int size) {
        // Marks the size as given even when the value equals the -1 default, so isSizeSet
        // separates an explicit -1 from an untouched node.
        this.sizeSet=true;
        this.size = size;
    }

    /**
     * Appends in call order and does not check for duplicates, so adding the same ItemList twice
     * stores it twice.
     */
    public void addEvent(ItemList e) {
        if (events == null) {
            events = new Vector<>();
        }
        events.addElement(e);
    }

    /**
     * Appends the child but does not assign child.parent; a caller that needs the back link must
     * set it.
     */
    public void addChild(UiNode child) {
        if (this.children == null) this.children = new Vector<>();
        this.children.addElement(child);
    }

    // Converts a percentage of the given size, a "px" value or a plain number into pixels.
    public int resolveWidth(int parentWidth) {
        // The result starts at 0 and is assigned only after a parse succeeds, so a null, empty or
        // unparsable width returns 0.
        int pxWidth = 0;
        try {
            if (width != null) {
                // The trimmed text replaces the field, so later readers and later calls see the
                // value without surrounding spaces.
                width = width.trim();

                // The percent test comes first, so a value holding both "%" and "px" is read as a
                // percentage.
                if (width.contains("%")) {
                    int index = width.indexOf("%");
                    // Only the text before the first "%" is parsed; with width "50%" and
                    // parentWidth 300 this gives 150.
                    double widthval = Double.parseDouble(width.substring(0, index).trim());
                    // The argument is used as a pixel base without density scaling, and the int
                    // cast truncates: 33% of 100 gives 33, and 33% of 10 gives 3.
                    pxWidth = (int) ((parentWidth * widthval) / 100);
                } else if (width.contains("px") || width.contains("PX")) {
                    // For "10PX" the lowercase search returns -1, so the uppercase search below
                    // finds the unit at index 2 and "10" is parsed.
                    int index = width.indexOf("px");
                    if (-1 == index) {
                        index = width.indexOf("PX");
                    }
                    double widthval = Double.parseDouble(width.substring(0, index).trim());
                    // With density 1.5, "12px" gives 18.0, cast to 18; a fraction such as 0.75
                    // truncates to 0 here, unlike in the min and max methods.
                    pxWidth = (int) (density * widthval);
                } else {
                    // A bare number is treated the same as a "px" value, so "12" and "12px" give
                    // the same result.
                    double widthval = Double.parseDouble(width);
                    pxWidth = (int) (density * widthval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxWidth;
    }

    public boolean isSizeSet() {
        return sizeSet;
    }

    /**
     * Uses the same rules and defaults as resolveWidth, applied to the height field and taking
     * percentages of parentHeight.
     */
    public int resolveHeight(int parentHeight) {
        int pxHeight = 0;
        try {
            if (height != null) {
                height = height.trim();

                if (height.contains("%")) {
                    int index = height.indexOf("%");
                    double heightVal = Double.parseDouble(height.substring(0, index).trim());
                    // With height "25%" and parentHeight 800 this gives 200.
                    pxHeight = (int) ((parentHeight * heightVal) / 100);
                } else if (height.contains("px") || height.contains("PX")) {
                    int index = height.indexOf("px");
                    if (-1 == index) {
                        index = height.indexOf("PX");
                    }
                    double heightVal = Double.parseDouble(height.substring(0, index).trim());
                    pxHeight = (int) (density * heightVal);
                } else {
                    double heightVal = Double.parseDouble(height);
                    pxHeight = (int) (density * heightVal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxHeight;
    }

    /**
     * The argument serves only as the base for percentages; "px" and bare values ignore it and
     * depend on density alone.
     */
    public int resolveLeft(int parentLeft) {
        int pxLeft = 0;
        try {
            if (left != null) {
                left = left.trim();

                if (left.contains("%")) {
                    int index = left.indexOf("%");
                    double leftval = Double.parseDouble(left.substring(0, index).trim());
                    // With left "10%" and parentLeft 720 this gives 72; a negative text such as
                    // "-10%" gives -72.
                    pxLeft = (int) ((parentLeft * leftval) / 100);
                } else if (left.contains("px") || left.contains("PX")) {
                    int index = left.indexOf("px");
                    if (-1 == index) {
                        index = left.indexOf("PX");
                    }
                    double leftval = Double.parseDouble(left.substring(0, index).trim());
                    pxLeft = (int) (density * leftval);
                } else {
                    double leftval = Double.parseDouble(left);
                    pxLeft = (int) (density * leftval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxLeft;
    }

    /**
     * Follows resolveLeft for the top field; an unset or unparsable top returns 0, the same as an
     * explicit "0".
     */
    public int resolveTop(int parentTop) {
        int pxTop = 0;
        try {
            if (top != null) {
                top = top.trim();

                if (top.contains("%")) {
                    int index = top.indexOf("%");
                    double topval = Double.parseDouble(top.substring(0, index).trim());
                    pxTop = (int) ((parentTop * topval) / 100);
                } else if (top.contains("px") || top.contains("PX")) {
                    int index = top.indexOf("px");
                    if (-1 == index) {
                        index = top.indexOf("PX");
                    }
                    double topval = Double.parseDouble(top.substring(0, index).trim());
                    pxTop = (int) (density * topval);
                } else {
                    double topval = Double.parseDouble(top);
                    pxTop = (int) (density * topval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxTop;
    }

    /**
     * Follows resolveLeft for the right field; the text is trimmed and stored back before parsing.
     */
    public int resolveRight(int parentRight) {
        int pxRight = 0;
        try {
            if (right != null) {
                right = right.trim();

                if (right.contains("%")) {
                    int index = right.indexOf("%");
                    double rightval = Double.parseDouble(right.substring(0, index).trim());
                    pxRight = (int) ((parentRight * rightval) / 100);
                } else if (right.contains("px") || right.contains("PX")) {
                    int index = right.indexOf("px");
                    if (-1 == index) {
                        index = right.indexOf("PX");
                    }
                    double rightval = Double.parseDouble(right.substring(0, index).trim());
                    pxRight = (int) (density * rightval);
                } else {
                    double rightval = Double.parseDouble(right);
                    pxRight = (int) (density * rightval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxRight;
    }

    /**
     * Follows resolveLeft for the bottom field; the text is trimmed and stored back before
     * parsing.
     */
    public int resolveBottom(int parentBottom) {
        int pxBottom = 0;
        try {
            if (bottom != null) {
                bottom = bottom.trim();

                if (bottom.contains("%")) {
                    int index = bottom.indexOf("%");
                    double bottomval = Double.parseDouble(bottom.substring(0, index).trim());
                    pxBottom = (int) ((parentBottom * bottomval) / 100);
                } else if (bottom.contains("px") || bottom.contains("PX")) {
                    int index = bottom.indexOf("px");
                    if (-1 == index) {
                        index = bottom.indexOf("PX");
                    }
                    double bottomval = Double.parseDouble(bottom.substring(0, index).trim());
                    pxBottom = (int) (density * bottomval);
                } else {
                    double bottomval = Double.parseDouble(bottom);
                    pxBottom = (int) (density * bottomval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxBottom;
    }

    /**
     * Converts paddingLeft by the same three forms; a percentage is taken of the argument, not of
     * the node's own width.
     */
    public int resolvePaddingLeft(int parentPaddingLeft) {
        int pxPaddingLeft = 0;
        try {
            if (paddingLeft != null) {
                paddingLeft = paddingLeft.trim();

                if (paddingLeft.contains("%")) {
                    int index = paddingLeft.indexOf("%");
                    double paddingLeftval = Double.parseDouble(paddingLeft.substring(0, index).trim());
                    pxPaddingLeft = (int) ((parentPaddingLeft * paddingLeftval) / 100);
                } else if (paddingLeft.contains("px") || paddingLeft.contains("PX")) {
                    int index = paddingLeft.indexOf("px");
                    if (-1 == index) {
                        index = paddingLeft.indexOf("PX");
                    }
                    double paddingLeftval = Double.parseDouble(paddingLeft.substring(0, index).trim());
                    pxPaddingLeft = (int) (density * paddingLeftval);
                } else {
                    double paddingLeftval = Double.parseDouble(paddingLeft);
                    pxPaddingLeft = (int) (density * paddingLeftval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxPaddingLeft;
    }

    /**
     * Converts paddingTop by the same three forms, with 0 for unset or unparsable text.
     */
    public int resolvePaddingTop(int parentPaddingTop) {
        int pxPaddingTop = 0;
        try {
            if (paddingTop != null) {
                paddingTop = paddingTop.trim();

                if (paddingTop.contains("%")) {
                    int index = paddingTop.indexOf("%");
                    double paddingTopval = Double.parseDouble(paddingTop.substring(0, index).trim());
                    pxPaddingTop = (int) ((parentPaddingTop * paddingTopval) / 100);
                } else if (paddingTop.contains("px") || paddingTop.contains("PX")) {
                    int index = paddingTop.indexOf("px");
                    if (-1 == index) {
                        index = paddingTop.indexOf("PX");
                    }
                    double paddingTopval = Double.parseDouble(paddingTop.substring(0, index).trim());
                    pxPaddingTop = (int) (density * paddingTopval);
                } else {
                    double paddingTopval = Double.parseDouble(paddingTop);
                    pxPaddingTop = (int) (density * paddingTopval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxPaddingTop;
    }

    // Returns -2 when the value is unset or "equal"; a value of -3 is passed through unchanged.
    public int resolveMinWidth(int parentMinWidth) {
        // -2 is the result for null, "equal" and any parse failure, so callers cannot tell these
        // cases apart.
        int pxMinWidth = -2;
        try {
            // The "equal" check runs before trimming, so " equal " passes it, but after trimming
            // it fails to parse and still returns -2.
            if (minWidth != null && !minWidth.equalsIgnoreCase("equal")) {
                minWidth = minWidth.trim();

                if (minWidth.contains("%")) {
                    int index = minWidth.indexOf("%");
                    double minWidthVal = Double.parseDouble(minWidth.substring(0, index).trim());
                    // An exact -3 is kept as -3 instead of being scaled; "-3%" with parentMinWidth
                    // 200 returns -3, not -6.
                    if (minWidthVal == -3) {
                        pxMinWidth = -3;
                    } else {
                        pxMinWidth = (int) ((parentMinWidth * minWidthVal) / 100);
                    }
                } else if (minWidth.contains("px") || minWidth.contains("PX")) {
                    int index = minWidth.indexOf("px");
                    if (-1 == index) {
                        index = minWidth.indexOf("PX");
                    }
                    double minWidthVal = Double.parseDouble(minWidth.substring(0, index).trim());
                    if (minWidthVal == -3) {
                        pxMinWidth = -3;
                    } else {
                        double minWidthPx = density * minWidthVal;
                        // A "px" value that scales to a positive fraction is raised to 1; "0.5px"
                        // at density 1.5 gives 0.75, stored as 1.
                        if (minWidthPx > 0 && minWidthPx < 1) {
                            pxMinWidth = 1;
                        } else {
                            pxMinWidth = (int) (minWidthPx);
                        }
                    }
                } else {
                    // The inner catch leaves the -2 default on a failed parse, so text such as
                    // "auto" returns -2.
                    try {
                        double minWidthVal = Double.parseDouble(minWidth.trim());
                        if (minWidthVal == -3) {
                            pxMinWidth = -3;
                        } else {
                            // No raise to 1 in this branch: the bare "0.5" at density 1.5
                            // truncates to 0, while "0.5px" gives 1.
                            pxMinWidth = (int) (density * minWidthVal);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxMinWidth;
    }

    /**
     * Follows resolveMinWidth for minHeight: -2 when unset, "equal" or unparsable, with -3 passed
     * through unchanged.
     */
    public int resolveMinHeight(int parentMinHeight) {
        int pxMinHeight = -2;
        try {
            if (minHeight != null && !minHeight.equalsIgnoreCase("equal")) {

                minHeight = minHeight.trim();
                if (minHeight.contains("%")) {
                    int index = minHeight.indexOf("%");
                    double minHeightVal = Double.parseDouble(minHeight.substring(0, index).trim());
                    if (minHeightVal == -3) {
                        pxMinHeight = -3;
                    } else {
                        pxMinHeight = (int) ((parentMinHeight * minHeightVal) / 100);
                    }
                } else if (minHeight.contains("px") || minHeight.contains("PX")) {
                    int index = minHeight.indexOf("px");
                    if (-1 == index) {
                        index = minHeight.indexOf("PX");
                    }
                    double minHeightVal = Double.parseDouble(minHeight.substring(0, index).trim());
                    if (minHeightVal == -3) {
                        pxMinHeight = -3;
                    } else {
                        double minHeightPx = density * minHeightVal;
                        // "0.4px" at density 2.0 gives 0.8, raised to 1; "0px" stays 0 because the
                        // test needs a value above zero.
                        if (minHeightPx > 0 && minHeightPx < 1) {
                            pxMinHeight = 1;
                        } else {
                            pxMinHeight = (int) (minHeightPx);
                        }
                    }
                } else {
                    try {
                        double minHeightVal = Double.parseDouble(minHeight.trim());
                        if (minHeightVal == -3) {
                            pxMinHeight = -3;
                        } else {
                            pxMinHeight = (int) (density * minHeightVal);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxMinHeight;
    }

    /**
     * Follows resolveMinWidth for maxWidth, so a -3 limit and the -2 default reach callers
     * unchanged.
     */
    public int resolveMaxWidth(int parentMaxWidth) {
        int pxMaxWidth = -2;
        try {
            if (maxWidth != null && !maxWidth.equalsIgnoreCase("equal")) {
                maxWidth = maxWidth.trim();

                if (maxWidth.contains("%")) {
                    int index = maxWidth.indexOf("%");
                    double maxWidthval = Double.parseDouble(maxWidth.substring(0, index).trim());
                    if (maxWidthval == -3) {
                        pxMaxWidth = -3;
                    } else {
                        // With maxWidth "80%" and parentMaxWidth 500 this gives 400.
                        pxMaxWidth = (int) ((parentMaxWidth * maxWidthval) / 100);
                    }
                } else if (maxWidth.contains("px") || maxWidth.contains("PX")) {
                    int index = maxWidth.indexOf("px");
                    if (-1 == index) {
                        index = maxWidth.indexOf("PX");
                    }
                    double maxWidthval = Double.parseDouble(maxWidth.substring(0, index).trim());
                    if (maxWidthval == -3) {
                        pxMaxWidth = -3;
                    } else {
                        double maxWidthPx = density * maxWidthval;
                        // As in the min methods, only the "px" branch raises a positive fraction
                        // to 1.
                        if (maxWidthPx > 0 && maxWidthPx < 1) {
                            pxMaxWidth = 1;
                        } else {
                            pxMaxWidth = (int) (maxWidthPx);
                        }
                    }
                } else {
                    try {
                        double maxWidthVal = Double.parseDouble(maxWidth.trim());
                        if (maxWidthVal == -3) {
                            pxMaxWidth = -3;
                        } else {
                            pxMaxWidth = (int) (density * maxWidthVal);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pxMaxWidth;
    }

}
