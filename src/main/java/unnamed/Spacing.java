/*
 * Holds a view's box spacing: margins, paddings and gravity as plain ints, plus left, top and
 * right offsets kept as text specs that are resolved to pixels on demand. Each resolve call reads
 * its spec as a percentage of parentSize, a "px" value, or a bare number, the last two multiplied
 * by scale, and truncates to int. A parse failure or empty spec gives 0. The left and top margin
 * setters pass their value through ViewUtils.scaleSize; the right and bottom margin, padding and
 * gravity setters store what they are given.
 */
package unnamed;

import android.text.TextUtils;

import com.evdelia.webaxn.utils.ViewUtils;

public class Spacing {
    private int leftMargin;
    /**
     * Raw text such as "25%", "10px" or "8"; interpreted only by resolveLeftSpec.
     */
    private String leftSpec;
    private int topMargin;
    private String topSpec;
    private int rightMargin;
    private String rightSpec;
    private int bottomMargin;
    private int topPadding;
    private int bottomPadding;
    private int rightPadding;
    private int leftPadding;
    private int gravity;

    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * Worked cases: "25%" with parentSize 400 gives 100; "10px" with scale 1.5 gives 15; "8" with
     * scale 2 gives 16; "33.3%" of 100 truncates to 33. A malformed spec such as "abc" throws
     * inside and returns 0.
     */
    public int resolveLeftSpec(int parentSize, float scale) {
        int pixels = 0;
        try {
            if (!TextUtils.isEmpty(leftSpec)) {

                // A "%" anywhere takes precedence over a unit; the number is everything before it,
                // trimmed, so " 50 %" reads as 50.
                if (leftSpec.contains("%")) {

                    int index = leftSpec
                            .indexOf("%");
                    double value = Double
                            .parseDouble(leftSpec
                                    .substring(0, index)
                                    .trim());
                    value = value * parentSize / 100;
                    // The cast truncates toward zero, so 99.9 becomes 99 and -1.5 becomes -1.
                    pixels = (int) value;

                } else {
                    int index = -1;
                    // Only all-lowercase "px" or all-uppercase "PX" count as a unit; a spec like
                    // "10Px" falls through to parseDouble on the whole string, which fails, so the
                    // result is 0.
                    if (leftSpec.contains("px") || leftSpec.contains("PX")) {

                        index = leftSpec.indexOf("px");

                        // Lowercase is tried first, so a spec containing both uses the position of
                        // "px".
                        if (-1 == index) {
                            index = leftSpec
                                    .indexOf("PX");
                        }

                        double value = Double
                                .parseDouble(leftSpec.substring(
                                        0, index).trim());
                        value = value * scale;
                        pixels = (int) value;
                    } else {
                        // A bare number is treated like a px value and scaled the same way.
                        double value = Double.parseDouble(leftSpec);
                        value = value * scale;
                        pixels = (int) value;
                    }
                }

            }
        } catch (Exception e) {
        }

        return pixels;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setLeftSpec(String spec) {
        leftSpec = spec;
    }

    public void setTopSpec(String spec) {
        topSpec = spec;
    }

    /**
     * Stored after ViewUtils.scaleSize, so getLeftMargin returns the converted value, not the
     * argument.
     */
    public void setLeftMargin(int leftMargin) {
        this.leftMargin = ViewUtils.scaleSize(leftMargin);
    }

    /**
     * Same parsing and scaling rules as resolveLeftSpec, applied to topSpec.
     */
    public int resolveTopSpec(int parentSize, float scale) {
        int pixels = 0;
        try {
            if (!TextUtils.isEmpty(topSpec)) {
                if (topSpec.contains("%")) {

                    int index = topSpec
                            .indexOf("%");
                    double value = Double
                            .parseDouble(topSpec
                                    .substring(0, index)
                                    .trim());
                    value = value * parentSize / 100;
                    pixels = (int) value;
                } else {
                    int index = -1;
                    if (topSpec.contains("px") || topSpec.contains("PX")) {

                        index = topSpec.indexOf("px");

                        if (-1 == index) {
                            index = topSpec
                                    .indexOf("PX");
                        }

                        double value = Double
                                .parseDouble(topSpec.substring(
                                        0, index).trim());
                        value = value * scale;
                        pixels = (int) value;
                    } else {
                        double value = Double.parseDouble(topSpec);
                        value = value * scale;
                        pixels = (int) value;
                    }
                }
            }
        } catch (Exception e) {
        }
        return pixels;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = ViewUtils.scaleSize(topMargin);
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setRightSpec(String spec) {
        rightSpec = spec;
    }

    /**
     * Same rules as resolveLeftSpec, applied to rightSpec; this class has no bottom spec to
     * resolve.
     */
    public int resolveRightSpec(int parentSize, float scale) {
        int pixels = 0;
        try {
            if (!TextUtils.isEmpty(rightSpec)) {
                if (rightSpec.contains("%")) {

                    int index = rightSpec
                            .indexOf("%");
                    double value = Double
                            .parseDouble(rightSpec
                                    .substring(0, index)
                                    .trim());
                    value = value * parentSize / 100;
                    pixels = (int) value;

                } else {
                    int index = -1;
                    if (rightSpec.contains("px") || rightSpec.contains("PX")) {

                        index = rightSpec.indexOf("px");

                        if (-1 == index) {
                            index = rightSpec
                                    .indexOf("PX");
                        }

                        double value = Double
                                .parseDouble(rightSpec.substring(
                                        0, index).trim());
                        value = value * scale;
                        pixels = (int) value;

                    } else {
                        double value = Double.parseDouble(rightSpec);
                        value = value * scale;
                        pixels = (int) value;
                    }
                }

            }
        } catch (Exception e) {
        }

        return pixels;
    }

    /**
     * Unlike the left and top margins, stored unscaled.
     */
    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Stored unscaled, like the right margin and the paddings.
     */
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Stored as given; no gravity constants are checked here.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
