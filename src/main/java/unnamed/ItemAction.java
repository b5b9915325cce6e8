package unnamed;

/**
 * An action a swipe hands to its owner to complete.
 */
public class ItemAction {
}
