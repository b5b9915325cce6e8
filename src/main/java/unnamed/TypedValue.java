package unnamed;

/**
 * A value that can hold either an integer or string.
 */
public class TypedValue
{
	public static final int TYPE_INT = 0;
	public static final int TYPE_STRING = 1;

	/**
	 * kind starts as TYPE_INT (0), so a fresh instance reads as int 0.
	 */
	private int kind;
	private String stringValue;
	private int intValue;

	/**
	 * @return type marker constant
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Stores an integer value.
	 */
	public void setIntValue(int value) {
		kind = TYPE_INT;
		intValue = value;
	}

	/**
	 * Stores a string value.
	 */
	public void setStringValue(String value) {
		// The old intValue stays stored, but getIntValue now throws because kind changed.
		kind = TYPE_STRING;
		stringValue = value;
	}

	/**
	 * @return integer value
	 * @throws CodedException if type mismatch
	 */
	public int getIntValue() throws CodedException {
		if (kind != TYPE_INT) {
			throw new CodedException(12);
		}
		return intValue;
	}

	/**
	 * @return string value
	 * @throws CodedException if type mismatch
	 */
	public String getStringValue() throws CodedException {
		if (kind != TYPE_STRING) {
			throw new CodedException(12);
		}
		return stringValue;
	}
}
