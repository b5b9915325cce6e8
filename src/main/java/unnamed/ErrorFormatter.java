package unnamed;

/**
 * Formats an error message together with its cause.
 */
public interface ErrorFormatter {
    /**
     * Returns one string built from the message and the throwable.
     */
    public String format(String message, Throwable throwable);
}
