/*
 * Runs the startup initializers named in a metadata bundle and caches what each one returns.
 * discoverComponents collects each metadata key whose value equals the startup string resource and
 * whose class implements Initializer. It then passes each collected class to initializeComponent,
 * using one shared in-progress set. initializeComponent builds the initializer through its
 * no-argument constructor and initializes its dependencies depth-first. It then calls create with
 * the application context and stores the result in initialized, so later requests for that class
 * get the cached value.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import com.obderix.sabt.R;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import widget.WidgetSupport;

public final class AppInitializer {
    /**
    * The application context.
    */
    public final Context appContext;

    /**
    * Initializer classes discovered from the metadata.
    */
    public final HashSet pendingClasses;

    /**
    * Results of the initializers that have already run, keyed by class.
    */
    public final HashMap initialized;

    /**
    * The singleton instance.
    */
    public static volatile AppInitializer instance;

    /**
    * The lock for the construction of the static singleton instance.
    */
    public static final Object lock = new Object();

    /**
    * Create AppInitializer for given context
    */
    public AppInitializer(Context context) {
        // Keeps the application-wide context rather than the caller's, because the instance sits
        // in a static field; this is also the context given to every create call.
        appContext = context.getApplicationContext();
        pendingClasses = new HashSet();
        initialized = new HashMap();
    }

    /**
     * Return singleton
     */
    public static AppInitializer getInstance(Context context) {
        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check stops two threads that both saw null from each building one. Only the
        // first caller's context is used.
        if(instance == null){
            synchronized(lock){
                if(instance == null){
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }


    /**
     * Discovers initializer classes in the given metadata and initializes them.
     */
    public final void discoverComponents(Bundle metadata) {
        // Each metadata value is compared with this string, and a matching key is taken as a fully
        // qualified class name.
        String startupProviderName = appContext.getString(R.string.androidx_startup);

        if (metadata != null) {
            try{
                // A single in-progress set covers the whole run, so a cycle that spans top-level
                // components is also caught. Each component removes itself when it finishes.
                HashSet items = new HashSet();
                Iterator keys = metadata.keySet().iterator();
                while(keys.hasNext()){
                    String key = (String)keys.next();
                    String value = metadata.getString(key,(String)null);
                    if(startupProviderName.equals(value)){
                        // An unknown class name throws ClassNotFoundException, which becomes a
                        // StartupException below; a class that does not implement Initializer is
                        // skipped silently.
                        Class clazz = Class.forName(key);
                        if(Initializer.class.isAssignableFrom(clazz)){
                            Class foundClass = (Class)clazz;
                            pendingClasses.add(foundClass);
                        }
                    }
                }

                // Runs every class collected so far, including those from earlier calls; classes
                // already done return their cached result.
                Iterator pending = pendingClasses.iterator();

                while(pending.hasNext()){
                    Class component = (Class)pending.next();
                    initializeComponent(component,items);
                }
            }catch (ClassNotFoundException exception){
                // The component class does not exist.
                throw new StartupException(exception);
            }

        }
    }

    /**
     * Initialize the given component and its dependencies
     * recursively
     *
     */
    public final Object initializeComponent(Class component, HashSet initializing) {
        HashMap map = this.initialized;
        boolean tracing = WidgetSupport.isEnabled();
        try {
            if (tracing) {
                WidgetSupport.beginSection(component.getSimpleName());
            }

            // Example: A lists B and B lists A. A enters the set, then B enters it, then B's
            // request for A finds A present and throws here.
            if (initializing.contains(component)) {
                String sb = "Cannot initialize " + component.getName() + ". Cycle detected.";
                throw new IllegalStateException(sb);
            } else {
                Object value;
                // Uses containsKey rather than a null check, so an initializer whose create
                // returned null still counts as done.
                if (!map.containsKey(component)) {
                    initializing.add(component);

                    try {
                        Initializer instance;
                        Object result;
                        // Needs a no-argument constructor. Any failure, including a cycle found in
                        // a dependency, reaches the caller wrapped in StartupException.
                        Constructor declaredConstructor = component.getDeclaredConstructor();
                        result = declaredConstructor.newInstance(null);
                        instance = (Initializer) result;

                        List name = instance.dependencies();
                        if (!name.isEmpty()) {
                            Iterator iterator = name.iterator();
                            while (iterator.hasNext()) {
                                Class dependency = (Class) iterator.next();
                                if (!map.containsKey(dependency)) {
                                    initializeComponent(dependency, initializing);
                                }
                            }
                        }

                        result = instance.create(this.appContext);
                        // Leaving the in-progress set before caching means a later request for
                        // this class takes the cached branch instead of tripping the cycle check.
                        initializing.remove(component);
                        map.put(component, result);
                        value = result;
                    } catch (Throwable throwable) {
                        throw new StartupException(throwable);
                    }
                } else {
                    value = map.get(component);
                }
                return value;
            }
        } finally {
            Trace.endSection();
        }
    }
}
