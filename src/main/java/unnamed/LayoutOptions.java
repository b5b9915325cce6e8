package unnamed;

/**
 * Parsed layout options for size and gravity.
 */
public class LayoutOptions
{
	/**
	 * The modes start as "L" and "M", while sizes and gravity start at -1.
	 */
	public String widthMode = "L";
	public String heightMode = "M";
	public int widthValue = -1;
	public int heightValue = -1;
	public int gravity = -1;
	public String label = null;
}
