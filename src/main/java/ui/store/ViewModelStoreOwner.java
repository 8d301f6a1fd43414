package ui.store;

import androidx.lifecycle.r_2;

import model.ViewModelStore;

/**
 * Owner of a {@link ViewModelStore}.
 */
public interface ViewModelStoreOwner extends r_2 {
    /**
     * Returns the view model store held by this owner.
     */
    public abstract ViewModelStore getViewModelStore();
}
