/*
 * An input filter that keeps an edit only when the whole text it would leave parses as an integer
 * inside a range; owner is stored but not read here.
 */
package com.evdelia.webaxn.ui;

import android.text.InputFilter;
import android.text.Spanned;

public class NumberRangeFilter implements InputFilter {
    final DateDialog owner;
    private int minValue;
    private int maxValue;

    public NumberRangeFilter(final DateDialog owner, final int minValue, final int maxValue) {
        this.owner = owner;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * The bounds may come in either order and both ends count as inside.
     */
    private boolean inRange(final int bound1, final int bound2, final int value) {
        boolean inside = true;
        if (bound2 > bound1) {
            if (value < bound1 || value > bound2) {
                inside = false;
            }
        }
        else if (value < bound2 || value > bound1) {
            inside = false;
        }
        return inside;
    }

    @Override
    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        int value = -1;
        String result = "";
        try {
            if (dstart == 0) {
                value = Integer.parseInt(source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
            }
            else {
                value = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            }
            if (this.inRange(this.minValue, this.maxValue, value)) {
                // null keeps the edit and "" drops the new text; with range 1 to 12 and text "1",
                // typing "2" gives 12 and is kept, typing "5" gives 15 and is dropped, as is
                // anything that is not a number.
                result = null;
            }
        }
        catch (NumberFormatException ex) {}
        return result;
    }
}
