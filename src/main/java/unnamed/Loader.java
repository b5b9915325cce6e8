/*
 * Walks the PayloadNode tree a Parser built and turns each element into a model object chosen by
 * its tag name: load dispatches the children of the "state" root, readPage builds a FormState
 * around a LayoutNode, and readNode builds UiNode trees recursively. fill copies every attribute
 * into its object: it names the attribute through PayloadTable and hands it to set, which reaches
 * a public one-argument setter or a field by reflection, while value converts the string to that
 * member's type. Any exception while reading or converting ends the load with 1, and whatever was
 * added to the state before it stays there.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.evdelia.webaxn.ui.PageTimer;
import com.evdelia.webaxn.utils.FormItem;
import com.evdelia.webaxn.utils.RowStyle;
import com.evdelia.webaxn.utils.PageAction;
import com.evdelia.webaxn.utils.TextStyle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

/**
 * Loads the tree Parser read from a response into the page model, in the format PayloadTable
 * defines: one element per model object, each attribute setting the field (or the setter) of its
 * name. Stored values go into the host's pending map.
 */
public class Loader {
	private final ItemCallback host;
	private final Context context;

	public Loader(ItemCallback host, Context context, boolean local) {
		this.host = host;
		this.context = context;
	}

	/**
	 * Loads a buffer read in the background: only what outlives the load (the stored values)
	 * remains.
	 */
	public int load(Parser parser) {
		return load(parser, new AppState(context));
	}

	/**
	 * Fills state from the response. Returns 0 when the buffer was a response (whatever its
	 * status), 1 when it was not or could not be read. Elements a response does not hold are
	 * skipped.
	 */
	public int load(Parser parser, AppState state) {
		PayloadNode root = parser.root;
		// Only a document element tagged "state" is taken as a response; anything else returns 1
		// before state is touched.
		if (!"state".equals(tag(root)))
			return 1;
		// Reflection failures and bad numbers or colours from value all land in the catch below.
		try {
			fill(state, root);
			// Children are handled in document order, so pages, items and groups are added in the
			// order the response lists them.
			for (PayloadNode child : root.children) {
				String tag = tag(child);
				if ("status".equals(tag)) {
					// status fills the StateInfo that state already holds instead of creating a
					// new one.
					fill(state.info, child);
				} else if ("page".equals(tag)) {
					state.addPage(readPage(child));
				} else if ("item".equals(tag)) {
					state.addItem(fill(new PageAction(), child));
				} else if ("group".equals(tag)) {
					// The group's own attributes are set first, then each formItem child becomes a
					// FormItem entry; children with other tags are ignored.
					OptionGroup group = fill(new OptionGroup(), child);
					for (PayloadNode entry : child.children) {
						if ("formItem".equals(tag(entry)))
							group.addEntry(fill(new FormItem(), entry));
					}
					state.addGroup(group);
				} else if ("value".equals(tag)) {
					host.pendingPrefs.put(attribute(child, "name"), attribute(child, "value"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	/**
	 * Builds the page's LayoutNode from the element's attributes, then reads its children; the
	 * FormState passed down to readNode collects field names and option groups, and it gets the
	 * page only after all children are read.
	 */
	private FormState readPage(PayloadNode element) throws Exception {
		FormState form = new FormState(context);
		LayoutNode page = fill(new LayoutNode(context), element);
		for (PayloadNode child : element.children) {
			String tag = tag(child);
			if ("node".equals(tag)) {
				page.addChild(readNode(child, null, page, form));
			} else if ("property".equals(tag)) {
				// properties is created on the first property element; a repeated name keeps the
				// later value.
				if (page.properties == null)
					page.properties = new HashMap<String, String>();
				page.properties.put(attribute(child, "name"), attribute(child, "value"));
			} else if ("extra".equals(tag)) {
				form.addExtra(fill(new PageAction(), child));
			} else if ("timer".equals(tag)) {
				// A later timer element replaces an earlier one.
				page.timer = fill(new PageTimer(context, page), child);
			}
		}
		form.setPage(page);
		return form;
	}

	/**
	 * Reads a node with its children, and registers it with the page and form: its field name,
	 * its timed view, and its options under its group name.
	 */
	private UiNode readNode(PayloadNode element, UiNode parent, LayoutNode page, FormState form)
			throws Exception {
		UiNode node = new UiNode(page.density);
		node.parent = parent;
		// widgets read the style without a check, so every node has one
		node.textStyle = new TextStyle(context, page.density);
		// Attributes are filled after the default TextStyle exists, and a style child later fills
		// that same object instead of replacing it.
		fill(node, element);
		for (PayloadNode child : element.children) {
			String tag = tag(child);
			// Content nodes have a null tag, so the opaque check must come first; a later opaque
			// child replaces the image bytes of an earlier one, and text children are ignored.
			if (child.kind == PayloadNode.OPAQUE) {
				node.imageData = child.bytes;
			} else if ("node".equals(tag)) {
				// Children are read and registered before this node, so page.names lists
				// descendants ahead of their ancestor.
				node.addChild(readNode(child, node, page, form));
			} else if ("option".equals(tag)) {
				node.entries.addElement(fill(new DataRecord(node), child));
			} else if ("style".equals(tag)) {
				fill(node.textStyle, child);
			} else if ("progress".equals(tag)) {
				node.progressSpec = fill(new LayoutSpec(page.density), child);
			} else if ("background".equals(tag)) {
				node.backgroundCorners = fill(new Insets(0), child);
			} else if ("handler".equals(tag)) {
				PageAction handler = fill(new PageAction(), child);
				if (node.gestureActions == null)
					node.gestureActions = new HashMap<String, PageAction>();
				// gestureActions is keyed by the handler's name attribute; a second handler with
				// the same name replaces the first.
				node.gestureActions.put(handler.name, handler);
			} else if ("row".equals(tag)) {
				// Each row gets its RowStyle as handler and one TextValue per cell child, in
				// order.
				ItemList row = new ItemList();
				row.handler = fill(new RowStyle(context, page.density), child);
				for (PayloadNode cell : child.children) {
					if ("cell".equals(tag(cell)))
						row.addItem(fill(new TextValue(context, page.density), cell));
				}
				node.addEvent(row);
			}
		}
		// Nodes of depth 30 are also added to the page as extra children, besides keeping their
		// place in the tree.
		if (node.depth == 30)
			page.addExtraChild(node);
		// Named nodes of depth 3, 4 or 6 have their name recorded on the page; unnamed ones are
		// skipped.
		if (node.name != null && (node.depth == 3 || node.depth == 4 || node.depth == 6))
			page.names.addElement(node.name);
		if (node.name != null && node.depth == 4) {
			// each group name gets the options of all its widgets, one widget after the other
			HashMap<String, Vector<DataRecord>> groups = node.columns == 2 ? form.checkboxOptions
					: (node.columns == 3 || node.columns == 4) ? form.radioOptions : null;
			// Example: two depth-4 nodes named "size" with columns 3 and two options each leave
			// radioOptions["size"] with four records, the first node's pair first; any other
			// columns value registers no options.
			if (groups != null) {
				if (groups.get(node.name) == null)
					groups.put(node.name, new Vector<DataRecord>());
				groups.get(node.name).addAll(node.entries);
			}
			// A columns-2 node with any option whose subtitle is "SELECTALL" is indexed by name in
			// fieldIndex; a later such node with the same name replaces it.
			for (DataRecord option : node.entries) {
				if (node.columns == 2 && "SELECTALL".equals(option.subtitle))
					form.fieldIndex.put(node.name, node);
			}
		}
		return node;
	}

	/**
	 * Maps a node back to its name through PayloadTable, using code - 5 because the table starts
	 * at code 5; text and opaque nodes give null.
	 */
	private static String tag(PayloadNode element) {
		return element.kind == PayloadNode.ELEMENT ? PayloadTable.TAGS[element.page][element.code - 5] : null;
	}

	/**
	 * Returns the value of the first attribute with this name, or null when there is none.
	 */
	private static String attribute(PayloadNode element, String name) {
		for (PayloadNode attribute : element.attributes) {
			if (name.equals(PayloadTable.ATTRIBUTES[attribute.page][attribute.code - 5]))
				return attribute.value;
		}
		return null;
	}

	/**
	 * Sets each attribute of element on target: through the one-argument setter of its name when
	 * there is one, otherwise into the field of its name.
	 */
	private static <T> T fill(T target, PayloadNode element) throws Exception {
		// Attributes are applied in document order, so when one name appears twice the later value
		// wins.
		for (PayloadNode attribute : element.attributes) {
			String name = PayloadTable.ATTRIBUTES[attribute.page][attribute.code - 5];
			set(target, name, attribute.value);
		}
		return target;
	}

	private static void set(Object target, String name, String value) throws Exception {
		// Example: name "textColor" looks for setTextColor. getMethods lists only public methods,
		// inherited ones included, and the first one-argument method with that name is used
		// whatever its parameter type.
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
				method.invoke(target, value(method.getParameterTypes()[0], value));
				return;
			}
		}
		// Without such a setter, the field is searched from the class up through its superclasses,
		// private fields included; an attribute that matches neither is ignored.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(target, value(field.getType(), value));
				return;
			} catch (NoSuchFieldException e) {
			}
		}
	}

	/**
	 * Colours may be written "#RRGGBB" or "#AARRGGBB", other numbers in decimal, and an int
	 * array as its numbers separated by ",".
	 */
	private static Object value(Class<?> type, String value) {
		// Example: "3, 10,7" gives {3, 10, 7}, with each part trimmed.
		if (type == int[].class) {
			String[] parts = value.split(",");
			int[] numbers = new int[parts.length];
			for (int i = 0; i < parts.length; i++)
				numbers[i] = Integer.parseInt(parts[i].trim());
			return numbers;
		}
		// Example: "#FF0000" goes through Color.parseColor and "12" gives 12; a bad number or
		// colour throws and fails the load.
		if (type == int.class)
			return value.startsWith("#") ? Color.parseColor(value) : Integer.parseInt(value);
		if (type == boolean.class)
			return Boolean.parseBoolean(value);
		if (type == float.class)
			return Float.parseFloat(value);
		if (type == long.class)
			return Long.parseLong(value);
		if (type == double.class)
			return Double.parseDouble(value);
		// Any other parameter or field type gets the string itself.
		return value;
	}
}
