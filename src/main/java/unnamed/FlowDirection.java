package unnamed;

/**
 * Direction in which content flows, named by its start and end edges.
 */
public enum FlowDirection {

	/**
	 * Indicates that the direction of flow is left to right.
	 */
	LR,

	/**
	 * Indicates that the direction of flow is right to left.
	 */
	RL,

	/**
	 * Indicates that the direction of flow is top to bottom.
	 */
	TB,

	/**
	 * Indicates that the direction of flow is bottom to top.
	 */
	BT
}
