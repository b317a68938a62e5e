package com.dornevia.falcon.util;

import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

/**
 * Property callback for an ObservableField that hands over the changed field itself.
 */
public abstract class ObservableFieldCallback<T> extends Observable.OnPropertyChangedCallback {

    public abstract void onFieldChanged(ObservableField<T> field);

    @Override
    @SuppressWarnings("unchecked")
    public void onPropertyChanged(Observable sender, int propertyId) {
        onFieldChanged((ObservableField<T>) sender);
    }
}
