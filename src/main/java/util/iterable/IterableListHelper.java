/*
 * Drains a Sequence's iterator once into a List, using the smallest form: a shared empty list, a
 * single-element list, or an ArrayList for two or more.
 */
package util.iterable;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for {@link Sequence}.
 */
public abstract class IterableListHelper extends AbstractIterableBase {

    /**
     * Collects the elements of the given sequence into a list.
     */
    public static List toList(Sequence iterable) {
        Iterator iterator = iterable.iterator();

        if(!iterator.hasNext()){
            return EmptyList.INSTANCE;
        }

        Object first = iterator.next();

        // The empty and single-element results are read-only, while the ArrayList is mutable, so
        // callers should not assume either way.
        if(!iterator.hasNext()){
            return CollectionsKt.listOf(first);
        }

        ArrayList list = new ArrayList();
        list.add(first);
        while(iterator.hasNext()){
            list.add(iterator.next());
        }

        return list;
    }
}
