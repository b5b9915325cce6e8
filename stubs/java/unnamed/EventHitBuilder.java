package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's event hit builder (the SDK can't be had here): collects the
 * event's category, action, label and value into a map.
 */
public class EventHitBuilder {
    private final Map<String, String> hit = new HashMap<String, String>();

    public EventHitBuilder() {
        hit.put("hitType", "event");
    }

    public EventHitBuilder setCategory(String category) {
        hit.put("category", category);
        return this;
    }

    public EventHitBuilder setAction(String action) {
        hit.put("action", action);
        return this;
    }

    public EventHitBuilder setLabel(String label) {
        hit.put("label", label);
        return this;
    }

    public EventHitBuilder setValue(long value) {
        hit.put("value", String.valueOf(value));
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(hit);
    }
}
