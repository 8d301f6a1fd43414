/*
 * Holds a value, a function and a kind code, and builds a fresh iterator over itself on every
 * iterator call, choosing the implementation by kind.
 */
package util.iterable;

import kotlin.jvm.functions.Function1;
import generators.GeneratorIterator;

import java.util.Iterator;

/**
 * A sequence whose iterator implementation is chosen by {@link #kind}.
 */
public final class SwitchingIterable implements Sequence {
    public final Object value;

    public final Function1 source;

    /**
     * Selects the iterator implementation.
     */
    public final int kind;

    public SwitchingIterable(Object value, Function1 source, int kind) {
        this.kind = kind;
        this.value = value;
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        // Kind 0 gives a SequenceIterator; any other value, including a negative one, gives a
        // GeneratorIterator.
        switch (this.kind) {
            case 0:
                return new SequenceIterator(this);
            default:
                return new GeneratorIterator(this);
        }
    }

}
