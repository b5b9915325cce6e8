/*
 * Immutable label and boolean; toString writes the label in braces followed by the flag, so
 * ("mute", true) prints {mute}true.
 */
package unnamed;

/**
 * A label paired with a boolean flag.
 */
public final class LabeledFlag {

    private final String label;
    private final boolean enabled;

    public LabeledFlag(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "{" + label + "}" + enabled;
    }

}
