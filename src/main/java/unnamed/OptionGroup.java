/*
 * A named list of FormItem entries; entries stays null until the first addEntry creates the
 * vector.
 */
package unnamed;

import com.evdelia.webaxn.utils.FormItem;

import java.util.Vector;

public class OptionGroup {
    public String name;
    public Vector<FormItem> entries;

    public void addEntry(FormItem entry) {
        if (this.entries == null)
            this.entries = new Vector();
        this.entries.addElement(entry);
    }
}
