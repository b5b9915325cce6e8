package unnamed;

/**
 * The style of a page node (LayoutNode.nodeStyle).
 */
public class NodeStyle {
}
