package unnamed;

/**
 * The definition of a form a FormPayloadBuilder is built for.
 */
public class FormDefinition {
}
