package unnamed;

/**
 * The scroller of a node (UiNode.scroller).
 */
public class Layout {
}
