package com.zendevia.di.android

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.ScopeRegistry
import com.zendevia.di.scope.inject

/**
 * The fragment argument, and the Intent extra of a [ScopeAwareActivity], that carries the id of
 * the parent scope.
 */
const val DI_PARENT_SCOPE_ID_ARG = "DI_PARENT_SCOPE_ID_ARG"

/**
 * Whether this component's scope is bound, and under a live parent if it asked for one.
 */
fun ScopeComponent.scopeBounded(): Boolean = ScopeRegistry.isBound(scope)

/**
 * Same as [com.zendevia.di.scope.lazyInject].
 */
inline fun <reified T> ScopeComponent.lazyInject(qualifier: String = ""): Lazy<T> = lazy { inject<T>(qualifier) }

/**
 * Builds what is bound under [key] in this component's scope chain, for view models a
 * `ViewModelProvider.Factory`.
 */
fun ScopeComponent.summonFactory(key: Key, parameters: ParametersHolder): Any =
    scope.provideOrNull(key, parameters)
        ?: throw IllegalStateException("No value found for type ${key.clazz}")

@JvmName("summonFactoryOf")
fun summonFactory(component: ScopeComponent, key: Key, parameters: ParametersHolder): Any =
    component.summonFactory(key, parameters)

/**
 * The name under which the view model of [key] is stored for the scope [scopeId], so each scope
 * gets its own instance even in a shared store. Main-graph keys carry their scope id.
 */
fun getViewModelKey(key: Key, scopeId: String = key.scopeId): String =
    "${key.clazz.name}:${key.qualifier}:$scopeId"

@JvmName("viewModelKeyOf")
fun Key.getViewModelKey(scopeId: String): String = getViewModelKey(this, scopeId)

/**
 * The view model store of the nearest fragment or activity holding this view.
 */
fun View.findNearestViewModelStoreOwner(): ViewModelStoreOwner? =
    findViewTreeViewModelStoreOwner() ?: context.findComponent<ViewModelStoreOwner>()

@JvmName("nearestViewModelStoreOwnerOf")
fun findNearestViewModelStoreOwner(view: View): ViewModelStoreOwner? = view.findNearestViewModelStoreOwner()

/**
 * Resolves [VM] on first read: its factory comes from the scope chain with [params], and the
 * instance is kept per scope id in the component's store (a fragment or activity), or else in
 * the store nearest to a view component's view.
 */
inline fun <reified VM : ViewModel> ScopeComponent.lazyViewModel(
    qualifier: String = "",
    params: ParametersHolder = ParametersHolder(),
): Lazy<VM> = lazy { resolveViewModel(this, createKey(qualifier, VM::class.java), params, VM::class.java) }

@PublishedApi
internal fun <VM : ViewModel> resolveViewModel(
    component: ScopeComponent,
    key: Key,
    params: ParametersHolder,
    clazz: Class<VM>,
): VM {
    val factory = component.summonFactory(key, params) as ViewModelProvider.Factory
    val owner = component as? ViewModelStoreOwner
        ?: (component as? ViewScopeComponent)?.view?.findNearestViewModelStoreOwner()
        ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner")
    return ViewModelProvider(owner, factory)[getViewModelKey(key, component.scope.scopeId), clazz]
}

/**
 * The nearest bound scope around this view: an enclosing scope view, the fragment whose view
 * encloses it, or the activity.
 */
internal fun View.findEnclosingScope(): DiScope? {
    var current: View? = this
    while (current != null) {
        if (current !== this) boundScopeOf(current)?.let { return it }
        val fragment = runCatching { FragmentManager.findFragment<Fragment>(current) }.getOrNull()
        if (fragment?.view === current) boundScopeOf(fragment)?.let { return it }
        current = current.parent as? View
    }
    return boundScopeOf(context.findComponent<ScopeComponent>())
}

private fun boundScopeOf(candidate: Any?): DiScope? =
    (candidate as? ScopeComponent)?.scope?.takeIf { ScopeRegistry.isBound(it) }

private inline fun <reified T> Context.findComponent(): T? {
    var current: Context? = this
    while (current != null) {
        if (current is T) return current
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}
