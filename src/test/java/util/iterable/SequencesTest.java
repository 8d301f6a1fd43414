/*
 * Tests SwitchingIterable in two kinds: kind 1 generates from a seed with a next function until it
 * returns null, and kind 0 maps each element of another iterable. Results are read through
 * IterableListHelper.toList and IterableWrapper.
 */
package util.iterable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SequencesTest {
    /**
     * Seed 1 and the step n + 1 while n < 3 give 1, 2, 3; the null after 3 ends the sequence.
     */
    private static final SwitchingIterable oneToThree =
            new SwitchingIterable(1, n -> (Integer) n < 3 ? (Integer) n + 1 : null, 1);

    @Test
    public void generatedSequenceStartsWithTheValueAndEndsAtNull() {
        assertEquals(Arrays.asList(1, 2, 3), IterableListHelper.toList(oneToThree));
        List<Object> wrapped = new ArrayList<>();
        for (Object item : new IterableWrapper(oneToThree)) wrapped.add(item);
        assertEquals(Arrays.asList(1, 2, 3), wrapped);
    }

    @Test
    public void kindZeroMapsEachElementOfTheSequence() {
        SwitchingIterable tens = new SwitchingIterable(oneToThree, n -> (Integer) n * 10, 0);
        assertEquals(Arrays.asList(10, 20, 30), IterableListHelper.toList(tens));
    }

    @Test
    public void emptyAndSingleSequencesGiveTheirOwnLists() {
        // A null seed yields nothing, and toList then returns Kotlin's shared EmptyList instance
        // itself.
        assertSame(EmptyList.INSTANCE, IterableListHelper.toList(new SwitchingIterable(null, n -> n, 1)));
        assertEquals(List.of(7), IterableListHelper.toList(new SwitchingIterable(7, n -> null, 1)));
    }
}
