package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's screen-view hit builder (the SDK can't be had here): builds the
 * hit as a map; the tracker adds the screen name when it sends it.
 */
public class ScreenViewHitBuilder {

    public Map<String, String> build() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("hitType", "screenview");
        return hit;
    }
}
