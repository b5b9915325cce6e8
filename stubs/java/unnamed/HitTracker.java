package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's tracker (the SDK can't be had here): each hit it is sent, with
 * the current screen name, goes into the manager's store until the next dispatch, and is printed.
 */
public class HitTracker {
    private final AnalyticsManager.Store store;
    private String screenName;

    HitTracker(AnalyticsManager.Store store) {
        this.store = store;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null) {
            sent.put("screenName", screenName);
        }
        store.add(sent);
        System.out.println("analytics: " + sent);
    }
}
