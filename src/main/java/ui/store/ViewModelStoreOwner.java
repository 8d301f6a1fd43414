package ui.store;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;

/**
 * Owner of a {@link ViewModelStore}.
 */
public interface ViewModelStoreOwner extends LifecycleOwner {
    /**
     * Returns the view model store held by this owner.
     */
    public abstract ViewModelStore getViewModelStore();
}
