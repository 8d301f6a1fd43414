/*
 * Exposes a SwitchingIterable as a Java Iterable. Each iterator call builds a new
 * GeneratorIterator over the source, whatever the source's kind.
 */
package util.iterable;

import generators.GeneratorIterator;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

/**
 * An {@link Iterable} view over a {@link SwitchingIterable}.
 */
public final class IterableWrapper implements Iterable, KMappedMarker {
    public final SwitchingIterable source;

    @Override
    public Iterator iterator() {
        return new GeneratorIterator(this.source);
    }

    public IterableWrapper(SwitchingIterable source) {
        this.source = source;
    }
}
