package functions;

/**
 * Makes a value from another.
 */
public interface Producer {
    Object produce(Object from);
}
