package util.iterable;

import java.util.Iterator;

/**
 * Passes each element of the source's value, a {@link Sequence}, through its function.
 */
public final class SequenceIterator implements Iterator {
    public final Iterator elements;
    public final SwitchingIterable source;

    public SequenceIterator(SwitchingIterable source) {
        this.source = source;
        this.elements = ((Sequence) source.value).iterator();
    }

    @Override
    public boolean hasNext() {
        return elements.hasNext();
    }

    @Override
    public Object next() {
        return source.source.invoke(elements.next());
    }
}
