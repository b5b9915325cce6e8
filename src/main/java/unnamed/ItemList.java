/*
 * Holds TextValue entries in a Vector created on the first addItem call, plus public count and
 * handler.
 */
package unnamed;

import java.util.Vector;

public class ItemList {
	public int count = 0;
	public com.evdelia.webaxn.utils.RowStyle handler;
	public Vector<TextValue> items;
	public void addItem(TextValue item) {
		if (items == null) {
			items = new Vector<TextValue>();
		}
		items.addElement(item);
	}
}
