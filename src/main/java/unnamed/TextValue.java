/*
 * Adds a single string value to the BaseStyle settings; it stays null until setValue is called.
 */
package unnamed;

import android.content.Context;

import com.evdelia.webaxn.utils.BaseStyle;

public class TextValue extends BaseStyle {
    private String value;

    public TextValue(Context context, float density) {
        super(context, density);

    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
