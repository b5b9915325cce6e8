package unnamed;

/**
 * Index and label for the AppState given at construction. The owner cannot change afterwards.
 */
public class StateInfo {
    int index;
    String label;
    final AppState owner;

    public StateInfo(AppState owner) {
        super();
        this.owner = owner;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
