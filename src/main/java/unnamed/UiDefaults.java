/*
 * Shared default text sizes, heights, gap and font as public static non-final fields, so any code
 * may reassign them.
 */
package unnamed;

import android.graphics.Typeface;

public class UiDefaults {
    public static int textSizeSmall = 15;
    public static int textSizeMedium = 18;
    public static int textSizeLarge = 20;
    public static Typeface defaultFont = Typeface.DEFAULT;
    public static int minButtonHeight = 25;
    public static int minFieldHeight = 25;
    public static int maxImageHeight = 50;
    public static int gapSize = 10;
}
