/*
 * Carries only a message; PayloadEncoder throws it for unknown codes and write failures.
 */
package unnamed;

/**
 * A request document that can't be built or written as WBXML.
 */
public class PayloadException extends Exception {
	public PayloadException(String message) {
		super(message);
	}
}
