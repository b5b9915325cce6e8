package unnamed;

/**
 * Present an inset value with four dimensions
 */
public class Insets
{

	/**
	 * The four edges are public fields, each starting at 0.
	 */
	public float left;
	public float top;
	public float right;
	public float bottom;


	public Insets(float val)
	{



	}

}
