package unnamed;

import android.text.TextUtils;

import com.evdelia.webaxn.utils.ViewUtils;

/**
 * Holds layout parsing and resolution helpers for component sizing.
 */
public class LayoutSpec
{

	private String widthSpec;
	private String heightSpec;
	private int widthPixels;
	private int heightPixels;
	/**
	 * flags start at 0; span, z-index, scale, offsets, weight and aspect ratio also start at zero.
	 */
	private int flags = 0;
	private float baseDensity;
	private int columnSpan;
	private int rowSpan;
	private int zIndex;
	private float scale;
	private float offsetX;
	private float offsetY;
	private float weight;
	private double aspectRatio;
	// progress indicator: shape 1 = arc in a square, else a bar; display mode 0 = animate;
	// arcs in degrees, percents 0-100
	int shapeType, displayMode, trackColor, progressColor, capStyle, direction;
	float arcStart, arcEnd, percent, startPercent;
	double maxValue;

	/**
	 * Creates a layout specification with initial state.
	 * @param baseDensity base density used to scale pixel values
	 */
	public LayoutSpec(float baseDensity)
	{
		this.baseDensity = baseDensity;
	}


	public int getZIndex()
	{
		return this.zIndex;
	}


	public void setAspectRatio(double aspectRatio)
	{
		this.aspectRatio = aspectRatio;
	}

	public void setWeight(float fWeight)
	{
		weight = fWeight;
	}

	public void setZIndex(int iZIndex)
	{
		zIndex = iZIndex;
	}


	/**
	 * Apply the width specification.
	 */
	public void setWidthSpec(String sWidth)
	{
		widthSpec = sWidth;
	}

	public int getWidthPixels()
	{
		return widthPixels;
	}

	public void setOffsetX(float offsetX)
	{
		this.offsetX = offsetX;
	}

	/**
	 * Writes widthPixels directly; getStrokeWidth reads widthSpec, not this value.
	 */
	public void setWidthDp(int dip)
	{
		widthPixels = ViewUtils.dpToPx(dip);
	}

	/**
	 * Apply the heightspec specification.
	 */
	public void setHeightSpec(String sHeight)
	{
		heightSpec = sHeight;
	}

	public int getHeightPixels()
	{
		return heightPixels;
	}

	public void setOffsetY(float offsetY)
	{
		this.offsetY = offsetY;
	}

	public void setHeightDp(int dip)
	{
		heightPixels = ViewUtils.dpToPx(dip);
	}

	public float getWeight()
	{
		return weight;
	}

	public void setScale(float fScale)
	{
		scale = fScale;
	}

	/**
	 * Apply the column span specification.
	 */
	public void setColumnSpan(int iVal)
	{
		columnSpan = iVal;
	}

	public int getColumnSpan()
	{
		return columnSpan;
	}

	public void setRowSpan(int iVal)
	{
		rowSpan = iVal;
	}

	public int getRowSpan()
	{
		return rowSpan;
	}

	public void setFlags(int flag)
	{
		flags = flag;
	}

	public float getOffsetX()
	{
		return offsetX;
	}

	/**
	 * Converts widthSpec, the track stroke width, to a size. With iSizeRef 300, "50%" gives 150.
	 * At density 2, "20px" or "20" gives 40. An empty or unparsable spec gives 0.
	 */
	public float getStrokeWidth(int iSizeRef)
	{

		float size = 0.0F;

		try
		{
			if (!TextUtils.isEmpty(widthSpec))
			{
				// "%" is tested first, so a spec with both "%" and "px" is read as a percentage.
				if (widthSpec.contains("%"))
				{

					int index = widthSpec.indexOf("%");
					double val = Double.parseDouble(widthSpec.substring(0, index).trim());
					size = (float) ((val * iSizeRef) / 100);

				}
				else if (widthSpec.contains("px") ||
						widthSpec.contains("PX"))
				{
					// The lowercase "px" is tried first; a mixed case like "20Px" matches neither
					// branch, fails the plain parse, and yields 0.
					int index = widthSpec.indexOf("px");
					if (-1 == index)
					{
						index = widthSpec.indexOf("PX");
					}

					double val = Double.parseDouble(widthSpec.substring(0, index).trim());
					size = (float) (baseDensity * val);

				}
				else
				{
					double val = Double.parseDouble(widthSpec);
					size = (float) (baseDensity * val);
				}
			}

		}
		catch (Exception ex)
		{

		}

		return size;
	}

	public float getOffsetY()
	{
		return offsetY;
	}

	/**
	 * Uses the same rules as getStrokeWidth, applied to heightSpec, the progress stroke width; it
	 * returns 0 when the spec is empty or unparsable.
	 */
	public float getProgressWidth(int iSizeRef)
	{

		float size = 0.0F;
		try
		{
			if (!TextUtils.isEmpty(heightSpec))
			{
				if (heightSpec.contains("%"))
				{
					int index = heightSpec.indexOf("%");
					double val = Double.parseDouble(heightSpec.substring(0, index).trim());
					size = (float) ((val * iSizeRef) / 100);

				}
				else if (heightSpec.contains("px") || heightSpec.contains("PX"))
				{

					int index = heightSpec.indexOf("px");

					if (-1 == index)
					{
						index = heightSpec.indexOf("PX");
					}

					double val = Double.parseDouble(heightSpec.substring(0, index).trim());
					size = (float) (baseDensity * val);

				}
				else
				{
					double val = Double.parseDouble(heightSpec);
					size = (float) (baseDensity * val);
				}
			}
		}
		catch (Exception ex)
		{

		}

		return size;
	}

	public int getFlags()
	{
		return this.flags;
	}

	public float getScale()
	{
		return this.scale;
	}

	public double getAspectRatio()
	{
		return this.aspectRatio;
	}

	public int getShapeType()
	{
		return shapeType;
	}

	public int getDisplayMode()
	{
		return displayMode;
	}

	public int getTrackColor()
	{
		return trackColor;
	}

	public int getProgressColor()
	{
		return progressColor;
	}

	public int getCapStyle()
	{
		return capStyle;
	}

	public int getDirection()
	{
		return direction;
	}

	public float getArcStart()
	{
		return arcStart;
	}

	public float getArcEnd()
	{
		return arcEnd;
	}

	public float getPercent()
	{
		return percent;
	}

	public float getStartPercent()
	{
		return startPercent;
	}

	public double getMaxValue()
	{
		return maxValue;
	}
}
