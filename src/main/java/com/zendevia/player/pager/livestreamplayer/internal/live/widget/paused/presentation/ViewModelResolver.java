package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zendevia.di.android.ExtensionsKt;
import com.zendevia.di.android.ViewScopeComponent;
import com.zendevia.di.common.Key;

public abstract class ViewModelResolver {
    // The lookup key includes the component's scope id, so each view scope gets its own view model instance.
    public static ViewModel getViewModel(ViewScopeComponent component, Key key, ViewModelProvider viewModelProvider, Class modelClass) {
        // The provider reuses a model already stored under this key, so repeated calls within one
        // scope get the same instance.
        return viewModelProvider.get(ExtensionsKt.getViewModelKey(key, component.getScope().getScopeId()), modelClass);
    }

    // The typed form the widget views call.
    public static <T extends ViewModel> T resolve(ViewScopeComponent component, Key key, ViewModelProvider viewModelProvider, Class<T> modelClass) {
        return modelClass.cast(getViewModel(component, key, viewModelProvider, modelClass));
    }
}
