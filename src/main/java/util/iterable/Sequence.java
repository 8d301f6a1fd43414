package util.iterable;

import java.util.Iterator;

/**
 * A lazily iterated sequence of elements.
 */
public interface Sequence {
    Iterator iterator();
}
