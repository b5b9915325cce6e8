/*
 * Holds one option entry as public fields that callers read and write directly; nothing is
 * computed here.
 */
package unnamed;

/**
 * One entry of a node's options list. Unset fields stay null or 0, including url.
 */
public class OptionEntry {
    public int flags = 0;
    public int priority = 0;
    public int offset = 0;
    public String message = null;
    public UiNode attachment = null;
    public int code = 0;
    public String url;
    public String title = null;
    public String token = null;
}
