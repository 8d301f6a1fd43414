/*
 * Walks a chain of values: the first is the source's value, read lazily on the first hasNext, and
 * each later one comes from applying the source's function to the previous one, until that gives
 * null.
 */
package generators;

import java.util.Iterator;
import java.util.NoSuchElementException;

import util.iterable.SwitchingIterable;

/**
 * Generates elements: the source's value first, then each next from the one before, ending at
 * null.
 */
public final class GeneratorIterator implements Iterator {
    public final SwitchingIterable source;
    public Object nextItem;
    public boolean started;

    public GeneratorIterator(SwitchingIterable source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        // The seed is read only once, so later hasNext calls do not restart the walk; a null seed
        // gives an empty iteration.
        if (!started) {
            nextItem = source.value;
            started = true;
        }
        return nextItem != null;
    }

    @Override
    public Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        Object item = nextItem;
        // The following value is computed before this one is returned, so the function runs one
        // step ahead; seed 1 with x -> x < 3 ? x + 1 : null yields 1, 2, 3.
        nextItem = source.source.invoke(item);
        return item;
    }
}
