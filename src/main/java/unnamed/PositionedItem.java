package unnamed;

/**
 * Base class for items that have a rendered position.
 */
public abstract class PositionedItem
{
	/**
	 * Protected so subclasses can assign it; this class exposes no setter.
	 */
	protected int position;

	/**
	 * @return layout position of this item
	 */
	public int getPosition() {
		return position;
	}
}
