package unnamed;

/**
 * Exception type carrying a numeric error code.
 */
public class CodedException extends Exception
{
	/**
	 * Numeric code fixed at construction; TypedValue throws code 12 on a type mismatch.
	 */
	private int errorCode;

	/**
	 * Creates an exception with the given code.
	 */
	public CodedException(int code) {
		errorCode = code;
	}

	/**
	 * Creates an exception with code and message.
	 */
	public CodedException(int code, String message) {
		super(message);
		errorCode = code;
	}
}
