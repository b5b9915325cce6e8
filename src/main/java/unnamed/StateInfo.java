package unnamed;

/**
 * Response status code and message for the AppState given at construction. The owner cannot
 * change afterwards.
 */
public class StateInfo {
    int code;
    String message;
    final AppState owner;

    public StateInfo(AppState owner) {
        super();
        this.owner = owner;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
