/*
 * Holds a layout node's attributes as strings and converts size, padding and limit strings to
 * pixels against a reference size. Each resolve method trims its field in place. It reads a value
 * containing % as a share of the argument, and a value with a px or PX suffix, or a bare number,
 * as units multiplied by the density read in the constructor. Parse failures print a stack trace
 * and return the method's default: 0, or -2 for the minimum sizes. It also keeps a child tree
 * searched by findChild, event handlers, and a property map that updateProperty mirrors into
 * CacheStore.
 */
package unnamed;

import android.content.Context;

import com.evdelia.webaxn.ui.PageTimer;
import com.evdelia.webaxn.ui.UiItem;
import com.evdelia.webaxn.utils.PageAction;
import com.evdelia.webaxn.utils.TextStyle;
import com.evdelia.webaxn.utils.ServiceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class LayoutNode {
	
	public Insets parent = null;
	
	public TextStyle container;
	
	public NodeStyle nodeStyle;
	
	private boolean processed = false;

	String key;
	
	public String maxHeight;
	
	public String maxWidth;
	public String minHeight;
	public String minWidth;
	
	public String containerTag = "C";
	
	/**
	 * Maps an event name to its handler; putHandler replaces an entry for the same event, and
	 * getHandler returns null for an event never put.
	 */
	private final HashMap<String, KeyValuePair> handlers = new HashMap<String, KeyValuePair>();
	
	public String textTag = "T";
		
	public String text;
	public String layout;
	
	public String name;
	
	public String hint;
	public String onClick;
	public String onChange;
	public PageAction settings;

	private boolean dirty = false;
	
	public String icon;
	
	/**
	 * Multiplier for px and bare-number values, fetched once in the constructor; a density of 2.0
	 * turns "10" into 20 pixels.
	 */
	public float density;
	
	public byte[] data;
	
	public HashMap<String, FileUpload> attributes;
	
	public String value;
	public String action;
	public HashMap<String, String> properties;
	/**
	 * Null until addChild first runs; findChild falls back to it when passed a null vector.
	 */
	public Vector<UiNode> children;
	public Vector<String> names;
	public String label;
	public String format;
	public PageTimer timer = null;
	
	public Vector<UiItem> items = new Vector<UiItem>();
	public String paddingLeft, paddingRight, paddingBottom, paddingTop, height, alignment, width;
	public boolean expanded = false;
	
	public String layoutType = "list";
	
	public boolean selected = false;
	public boolean enabled = true;
	public int index = 0;
	
	/**
	 * Kept apart from children, created on the first addExtraChild call, and not searched by
	 * findChild.
	 */
	public Vector<UiNode> extraChildren;

	
	private Context context;

	/**
	 * Needs a live Context: density is read through ServiceManager here, and updateProperty later
	 * passes the same Context to CacheStore.
	 */
	public LayoutNode(Context context){
		this.context = context;
		this.names = new Vector<String>();
		
		// Density is captured once, so a later change on the service is not seen by the resolve
		// methods.
		this.density = ServiceManager.getInstance(this.context).getService().getDensity();
	}

	/**
	 * With totalWidth 720, "50%" gives 360 and "33.3%" gives 239 after truncation. At density 2.0,
	 * "10px", "10PX" and "10" all give 20. A null width gives 0.
	 */
	public int resolveWidth(int totalWidth) {
		int pixels = 0;
		try {
			if (width != null) {
				// The trimmed string is written back, so the field itself changes on the first
				// call.
				width = width.trim();
				if (width.contains("%")) {

					int index = width.indexOf("%");
					String valStr = width.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					pixels = (int) ((totalWidth * value) / 100);
				} else if (width.contains("px") || width.contains("PX")) {
					int index = width.indexOf("px");

					// if not found pick the PX
					if (index == -1) {
						index = width.indexOf("PX");
					}

					// Only the text before the marker is parsed, so "12 px" gives 12 after the
					// trim, and any text after the marker is ignored.
					String valStr = width.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					pixels = (int) ((value) * density);
				} else {
					double value = Double.parseDouble(width);
					pixels = (int) ((value) * density);
				}
			}
		} catch (Exception exception) {
				exception.printStackTrace();
		}
		return pixels;
	}

	/**
	 * Depth-first search for the first node whose trimmed name equals the given name, trimmed. A null
	 * parentVector searches children. A null name or an empty vector gives null.
	 */
	public UiNode findChild(String name, Vector<UiNode> parentVector) {

		if(null == parentVector){
			parentVector = children;
		}
		
		UiNode node = null ;
		
		if( parentVector == null || name == null){
			return null ;
		}
		
		int size = parentVector.size();
		
		if( size == 0 ){
			return null;
		}
		
		// The loop stops at the first hit, whether a direct child or one deep in a child's
		// subtree, so an earlier sibling's subtree wins over a later sibling.
		for (int i = 0; size > i; i++) {
			node =  parentVector.elementAt(i);
			name = name.trim();
			if (node.name != null) {
				// Trims the stored name in place as a side effect.
				node.name = node.name.trim();
			}
			
			if (node.name != null && name.equals(node.name)) {
				break;
			} else if (node.children != null) {
				// When the subtree has no match, node becomes null and the loop goes on to the
				// next sibling.
				node = findChild(name, node.children);
				if (node != null)
					break;
			}
		}
		
		// After a loop with no break, node is the last sibling checked or null from recursion, so
		// this test turns a non-matching leftover into null.
		if (node == null || node.name == null || (node.name != null && !node.name.equals(name))) {
			return null;
		}

		return node;
	}
	
	

	/**
	 * Creates the vector on first use, so children stays null for a node that never gets a child.
	 */
	public void addChild(UiNode child) {
		if (children == null)
			children = new Vector<UiNode>();
		children.addElement(child);
	}
	
	public KeyValuePair getHandler(String event)
    {
        return handlers.get(event);
    }
	
	public void putHandler(String event,KeyValuePair action)
    {
        handlers.put(event,action);
    }
	

	/**
	 * Only a key already in properties is changed and mirrored to CacheStore; an unknown key or a
	 * null map leaves both untouched.
	 */
	public void updateProperty(String property,String value){
		
		if( properties != null ){
			Set<Map.Entry<String, String>> entries = properties.entrySet();
			
			for(Iterator<Map.Entry<String, String>> i = entries.iterator(); i.hasNext() ; ){
				Map.Entry<String, String> entry = i.next();
				if( entry.getKey().equals(property)){
					// Putting an existing key does not change the map's structure, so the live
					// iterator stays valid, and the break ends the loop right after.
					properties.put(property, value);
					CacheStore.getInstance(context).setProperty(property, value);
					break;
				}
			}
		}
	}

	public void setDirty(boolean dirty){
		this.dirty = dirty;
	}
		
	public void setData(byte[] data){
		this.data = data;
	}
	
	public boolean isDirty(){
		return dirty;
	}
	
	/**
	 * Same rules as resolveWidth against totalHeight: with 1280, "25%" gives 320, and "8px" at
	 * density 1.5 gives 12.
	 */
	public int resolveHeight(int totalHeight) {
		int pixels = 0;
		try {
			if (height != null) {
				height = height.trim();
				if (height.contains("%")) {
					
					int index = height.indexOf("%");
					String valStr = height.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					pixels = (int) ((totalHeight * value) / 100);
				} else if (height.contains("px") || height.contains("PX")) {
					int index = height.indexOf("px");

					// if not found pick the PX
					if (index == -1) {
						index = height.indexOf("PX");
					}

					String valStr = height.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					pixels = (int) ((value) * density);
				} else {
					double value = Double.parseDouble(height);
					pixels = (int) ((value) * density);
				}
			}
		} catch (Exception exception) {
				exception.printStackTrace();
		}
		return pixels;
	}

	public void addExtraChild(UiNode child) {
		if( extraChildren == null )	
			extraChildren = new Vector<UiNode>();
		extraChildren.addElement(child);
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public boolean isProcessed() {
		return processed;
	}

	/**
	 * The key the page's bytes are processed with.
	 */
	public String getKey() {
		return key;
	}
	
	public byte[] getData(){
		return data;
	}

	/**
	 * The parameter shadows the field, so this.maxWidth is the string and maxWidth the reference
	 * size; "80%" of 1000 gives 800.
	 */
	public int resolveMaxWidth(int maxWidth) {
		int pixels = 0;
		try {
			if (this.maxWidth != null) {
				this.maxWidth = this.maxWidth.trim();
				if (this.maxWidth.contains("%")) {
					// One expression that does the slice, trim and parse steps the other
					// percentage branches spell out.
					pixels = (int) ((maxWidth * Double.parseDouble(this.maxWidth
							.substring(0, this.maxWidth.indexOf("%")).trim())) / 100);
				} else if (this.maxWidth.contains("px") || this.maxWidth.contains("PX")) {
					int index = this.maxWidth.indexOf("px");

					// if not found pick the PX
					if (index == -1) {
						index = this.maxWidth.indexOf("PX");
					}

					String valStr = this.maxWidth.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					pixels = (int) ((value) * density);				
				} else {
					double value = Double.parseDouble(this.maxWidth);
					pixels = (int) ((value) * density);
				}
			}
		} catch (Exception exception) {
				exception.printStackTrace();
		}
		return pixels;
	}

	/**
	 * Same shadowing as resolveMaxWidth; an unset or unparsable value and a real zero both come
	 * back as 0.
	 */
	public int resolveMaxHeight(int maxHeight) {
		int pixels = 0;
		try {
			if (this.maxHeight != null) {
				this.maxHeight = this.maxHeight.trim();
				if (this.maxHeight.contains("%")) {
					
					int index = this.maxHeight.indexOf("%");
					String valStr = this.maxHeight.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					pixels = (int) ((maxHeight * value) / 100);
				} else if (this.maxHeight.contains("px") || this.maxHeight.contains("PX")) {
					int index = this.maxHeight.indexOf("px");

					// if not found pick the PX
					if (index == -1) {
						index = this.maxHeight.indexOf("PX");
					}

					String valStr = this.maxHeight.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					pixels = (int) ((value) * density);
				} else {
					double value = Double.parseDouble(this.maxHeight);
					pixels = (int) ((value) * density);
				}
			}
		} catch (Exception exception) {
				exception.printStackTrace();
		}
		return pixels;
	}

	/**
	 * Padding uses the same units; paddingTop percentages take totalHeight, so "5%" of 800 gives
	 * 40.
	 */
	public int resolveTop(int totalHeight) {
		int top = 0;
		try {
			if (paddingTop != null) {
				paddingTop = paddingTop.trim();
				if (paddingTop.contains("%")) {
					
					int index = paddingTop.indexOf("%");
					String valStr = paddingTop.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					top = (int) ((totalHeight * value) / 100);
				} else if (paddingTop.contains("px") || paddingTop.contains("PX")) {
					int index = paddingTop.indexOf("px");

					// if not found pick the PX
					if (index == -1) {
						index = paddingTop.indexOf("PX");
					}

					String valStr = paddingTop.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					top = (int) ((value) * density);
				} else {
					double value = Double.parseDouble(paddingTop);
					top = (int) ((value) * density);
				}
			}
		} catch (Exception exception) {
				exception.printStackTrace();
		}
		return top;
	}

	/**
	 * Mirror of resolveTop for paddingBottom, also measured against totalHeight.
	 */
	public int resolveBottom(int totalHeight) {
		int bottom = 0;
		try {
			if (paddingBottom != null) {
				paddingBottom = paddingBottom.trim();
				if (paddingBottom.contains("%")) {
					int index = paddingBottom.indexOf("%");
					String valStr = paddingBottom.substring(0, index);
					
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					bottom = (int) ((totalHeight * value) / 100);
				} else if (paddingBottom.contains("px") || paddingBottom.contains("PX")) {
					int index = paddingBottom.indexOf("px");

					// if not found pick the PX
					if (index == -1) {
						index = paddingBottom.indexOf("PX");
					}

					String valStr = paddingBottom.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					bottom = (int) ((value) * density);
				} else {
					double value = Double.parseDouble(paddingBottom);
					bottom = (int) ((value) * density);
				}
			}
		} catch (Exception exception) {
				exception.printStackTrace();
		}
		return bottom;
	}


	/**
	 * Horizontal padding is measured against totalWidth; "2.5px" at density 3.0 gives 7, since 7.5
	 * is truncated.
	 */
	public int resolveLeft(int totalWidth) {
		int left = 0;
		try {
			if (paddingLeft != null) {
				paddingLeft = paddingLeft.trim();
				if (paddingLeft.contains("%")) {
					int index = paddingLeft.indexOf("%");
					String valStr = paddingLeft.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					left = (int) ((totalWidth * value) / 100);
				} else if (paddingLeft.contains("px") || paddingLeft.contains("PX")) {
					int index = paddingLeft.indexOf("px");

					// if not found pick the PX
					if (index == -1) {
						index = paddingLeft.indexOf("PX");
					}

					String valStr = paddingLeft.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					left = (int) ((value) * density);
				} else {
					double value = Double.parseDouble(paddingLeft);
					left = (int) ((value) * density);
				}
			}
		} catch (Exception exception) {
				exception.printStackTrace();
		}
		return left;
	}

	/**
	 * Mirror of resolveLeft for paddingRight; a negative number such as "-4" parses and gives a
	 * negative offset.
	 */
	public int resolveRight(int totalWidth) {
		int right = 0;
		try {
			if (paddingRight != null) {
				paddingRight = paddingRight.trim();
				if (paddingRight.contains("%")) {
					int index = paddingRight.indexOf("%");
					String valStr = paddingRight.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					right = (int) ((totalWidth * value) / 100);
				} else if (paddingRight.contains("px") || paddingRight.contains("PX")) {
					int index = paddingRight.indexOf("px");

					// if not found pick the PX
					if (index == -1) {
						index = paddingRight.indexOf("PX");
					}

					String valStr = paddingRight.substring(0, index);
					valStr = valStr.trim();
					double value = Double.parseDouble(valStr);
					right = (int) ((value) * density);
				} else {
					double value = Double.parseDouble(paddingRight);
					right = (int) ((value) * density);
				}
			}
		} catch (Exception exception) {
				exception.printStackTrace();
		}
		return right;
	}

	/**
	 * Evaluates the minimum width.
	 * @param minWidth the reference width for percentage values
	 * @return evaluated width, -1 for 100%, -2 if unset or invalid
	 */
	public int resolveMinWidth(int minWidth) {
		int width = -2;
		try {
			if (this.minWidth != null) {
			
				// The word equal, in any case, keeps -2 for the caller to handle. The test runs
				// before the trim, so " equal " goes on to parsing, fails, and also gives -2.
				if (!this.minWidth.equalsIgnoreCase("equal")) {

					this.minWidth = this.minWidth.trim();
					if (this.minWidth.contains("%")) {

						int index = this.minWidth.indexOf("%");
						String valStr = this.minWidth.substring(0, index);
						// Only the text 100 maps to -1, the full-width marker; "100.0%" misses
						// this test and is computed as a real size.
						if (valStr.trim().equals("100")) {
							return -1;
						}
						valStr = valStr.trim();
						double value = Double.parseDouble(valStr);
						// With minWidth 600, "50%" gives 300.
						width = (int) ((minWidth * value) / 100);
					} else if (this.minWidth.contains("px") || this.minWidth.contains("PX")) {
						int index = this.minWidth.indexOf("px");
						// if not found pick the PX
						if (index == -1) {
							index = this.minWidth.indexOf("PX");
						}

						String valStr = this.minWidth.substring(0, index);
						valStr = valStr.trim();
						double value = Double.parseDouble(valStr);
						width = (int) ((value) * density);
					} else {
						double value = Double.parseDouble(this.minWidth);
						width = (int) ((value) * density);
					}
				}
			}
		} catch (Exception exception) {
				exception.printStackTrace();

		}
		return width;
	}

	/**
	 * Mirrors resolveMinWidth: -2 for unset, equal or unparsable values, -1 for exactly 100%,
	 * otherwise pixels; "40%" of 500 gives 200. Unlike the other resolve methods, -2 lets a caller
	 * tell unset from zero.
	 */
	public int resolveMinHeight(int minHeight) {
		int height = -2;
		try {
			if (this.minHeight != null) {
				
				if (!this.minHeight.equalsIgnoreCase("equal")) {

					this.minHeight = this.minHeight.trim();
					if (this.minHeight.contains("%")) {
					
						int index = this.minHeight.indexOf("%");
						String valStr = this.minHeight.substring(0, index);
						if (valStr.trim().equals("100")) {
							return -1;
						}
						valStr = valStr.trim();
						double value = Double.parseDouble(valStr);
						height = (int) ((minHeight * value) / 100);
					} else if (this.minHeight.contains("px") || this.minHeight.contains("PX")) {
						int index = this.minHeight.indexOf("px");
						// if not found pick the PX
						if (index == -1) {
							index = this.minHeight.indexOf("PX");
						}
						String valStr = this.minHeight.substring(0, index);
						valStr = valStr.trim();
						double value = Double.parseDouble(valStr);
						height = (int) ((value) * density);
					} else {
						double value = Double.parseDouble(this.minHeight);
						height = (int) ((value) * density);
					}
				}
			}
		} catch (Exception exception) {
				exception.printStackTrace();

		}
		return height;
	}
	
}
