/*
 * Tests AppInitializer's discovery from a metadata Bundle under Robolectric: entries whose value
 * is the androidx_startup string are read as initializers, dependencies run first and shared ones
 * run once, and cycles or unknown classes fail. Each Base subclass records its simple name in
 * created when it is built.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {
    /**
     * Static so every initializer instance appends to the same list; discover clears it before
     * each run.
     */
    static final List<String> created = new ArrayList<>();

    public static class Base implements Initializer<String> {
        @Override public String create(Context context) { created.add(getClass().getSimpleName()); return "ok"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Collections.emptyList(); }
    }
    public static class Shared extends Base {}
    public static class First extends Base {
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return List.of(Shared.class); }
    }
    public static class Second extends Base {
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return List.of(Shared.class); }
    }
    public static class Ping extends Base {
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return List.of(Pong.class); }
    }
    public static class Pong extends Base {
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return List.of(Ping.class); }
    }

    private static void discover(String... classNames) {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metadata = new Bundle();
        // Only these entries carry the androidx_startup value; the extra entry added next has
        // another value and must add nothing.
        for (String name : classNames) metadata.putString(name, context.getString(com.obderix.sabt.R.string.androidx_startup));
        metadata.putString("not.a.startup.Entry", "something else");
        created.clear();
        new AppInitializer(context).discoverComponents(metadata);
    }

    @Test
    public void runsDependenciesFirstAndEachInitializerOnce() {
        // String is tagged as a startup entry but is not an Initializer, so the three records are
        // Shared once, first, then First and Second.
        discover(First.class.getName(), Second.class.getName(), String.class.getName());
        assertEquals(3, created.size());
        assertEquals("Shared", created.get(0));
        assertEquals(Collections.frequency(created, "Shared"), 1);
    }

    @Test
    public void refusesCyclesAndUnknownClasses() {
        // Ping and Pong depend on each other, and the second class name does not exist; both must
        // end in StartupException.
        assertThrows(StartupException.class, () -> discover(Ping.class.getName()));
        assertThrows(StartupException.class, () -> discover("no.such.Initializer"));
    }
}
