package com.zendevia.di.android

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.zendevia.di.scope.ScopeComponent

/**
 * A view that owns a scope.
 */
interface ViewScopeComponent : ScopeComponent {

    val view: View

    /**
     * Binds the scope under the nearest bound scope around [view] (an enclosing view, fragment or
     * the activity), and unbinds it when the view tree's lifecycle is destroyed. The view must be
     * attached to a tree with a lifecycle owner.
     */
    fun bindDiToViewLifecycle() {
        val owner = requireNotNull(view.findViewTreeLifecycleOwner()) { "Cannot find LifecycleOwner" }
        bindDi(view.findEnclosingScope()?.scopeId)
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    unbindDi()
                }
            }
        })
    }
}
