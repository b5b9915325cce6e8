package com.evdelia.webaxn.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects any edit that would leave the field's number outside minValue..maxValue, inclusive.
 */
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
     * Accepts the bounds in either order, so inRange(10, 1, 5) is true.
     */
    private boolean inRange(final int val0, final int val1, final int n) {
        boolean b = true;
        if (val1 > val0) {
            if (n < val0 || n > val1) {
                b = false;
            }
        }
        else if (n < val1 || n > val0) {
            b = false;
        }
        return b;
    }

    @Override
    public CharSequence filter(final CharSequence charSequence, final int n, final int n2, final Spanned spanned, final int i, final int i2) {
        int n3 = -1;
        String string = "";
        try {
            if (i == 0) {
                n3 = Integer.parseInt(charSequence.subSequence(n, n2).toString() + spanned.subSequence(i2, spanned.length()));
            }
            else {
                n3 = Integer.parseInt(spanned.subSequence(0, i).toString() + charSequence.subSequence(n, n2) + spanned.subSequence(i2, spanned.length()));
            }
            if (this.inRange(this.minValue, this.maxValue, n3)) {
                string = null;
            }
        }
        catch (NumberFormatException ex) {}
        return string;
    }
}
