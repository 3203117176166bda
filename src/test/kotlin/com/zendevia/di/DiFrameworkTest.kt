/*
 * Tests the DI framework. It builds scopes from modules and binds components to a parent by scope
 * id, with lookups walking the parent chain. It checks qualifier and class matching, singles
 * versus factories, and parameters passed to providers. It also covers view models kept per scope
 * id, and fragments that find their parent through arguments and drop it when removed. host() acts
 * as a bound root component, and child() attaches a new scope under an already bound parent.
 */
package com.zendevia.di

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.zendevia.di.android.DI_PARENT_SCOPE_ID_ARG
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.android.scopeBounded
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.parametersOf
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.inject
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.storyblock.storyBlockFeatureScopedModule
import com.zendevia.player.pager.IoCoroutineScopeProvider
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.PausedViewModelFactoryProvider
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.domain.PausedRepository
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.PausedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiFrameworkTest {

    /**
     * Minimal ScopeComponent that exposes the scope it is given.
     */
    private class Component(override val scope: DiScope) : ScopeComponent

    /**
     * EmptyScope holds no bindings, so lookups from this fragment succeed only through its parent.
     */
    class ChildFragment : ScopeAwareFragment() {
        override val scope: DiScope = EmptyScope()
    }

    /** A bound root holding what a host binds for the story block module. */
    private fun host() = Component(
        scope {
            // Three bindings, each under a qualifier: a Boolean true, the String "embed-1" and a
            // CoroutineScope factory.
            module {
                singleProvide<Boolean>("IS_STORY_BLOCK_SCOPE_QUALIFIER") { true }
                singleProvide(String::class.java, "embedInstanceId") { "embed-1" }
                // Registered as a factory, so each lookup builds a new CoroutineScope, as
                // factoriesBuildOnEveryLookup checks.
                factoryProvide(CoroutineScope::class.java, "COROUTINE_SCOPE_IO_QUALIFIER", IoCoroutineScopeProvider)
            }
        },
    ).apply { bindDi() }

    /**
     * Binds under the parent's scopeId, so the parent must already be bound. The orphan in the
     * last test shows that an unbound parent leaves no parent scope.
     */
    private fun child(parent: ScopeComponent, scope: DiScope) = Component(scope).apply { bindDi(parent.scope.scopeId) }

    @Test
    fun lookupWalksTheParentChainAndSinglesLiveOncePerModule() {
        val host = host()
        val feature = child(host, scope { module(storyBlockFeatureScopedModule) })
        val leaf = child(feature, EmptyScope())

        // The leaf has no bindings, so the commander comes from the feature scope. The same single
        // also answers StoryBlockObservable, while a second feature scope gets its own instance.
        val commander = leaf.inject<StoryBlockCommander>()
        assertSame(commander, leaf.inject<StoryBlockObservable>())
        assertTrue(leaf.inject<StoryBlockObservable>().isStoryBlock())
        val otherFeature = child(host, scope { module(storyBlockFeatureScopedModule) })
        assertNotSame(commander, otherFeature.inject<StoryBlockCommander>())
    }

    @Test
    fun qualifiersAndBoxedClassesMustMatch() {
        val host = host()

        assertEquals("embed-1", host.inject<String>("embedInstanceId"))
        // Without the qualifier, a String lookup finds nothing.
        assertNull(host.scope.provideOrNull<String>(createKey("", String::class.java), ParametersHolder()))
        // Boolean::class.java is the primitive boolean class. The binding was keyed by the boxed
        // class, so this key misses.
        val primitive = createKey("IS_STORY_BLOCK_SCOPE_QUALIFIER", Boolean::class.java)
        assertNull(host.scope.provideOrNull<Boolean>(primitive, ParametersHolder()))
        // inject with no qualifier throws IllegalStateException naming the requested class.
        val error = assertThrows(IllegalStateException::class.java) { host.inject<String>() }
        assertEquals("No value found for type ${String::class.java}", error.message)
    }

    @Test
    fun factoriesBuildOnEveryLookup() {
        val host = host()

        // Two lookups of the factory give two distinct instances.
        assertNotSame(host.inject<CoroutineScope>("COROUTINE_SCOPE_IO_QUALIFIER"), host.inject<CoroutineScope>("COROUTINE_SCOPE_IO_QUALIFIER"))
    }

    @Test
    fun parametersReachTheProvider() {
        // The provider reads its first parameter as a String, so parametersOf with "x" builds
        // "id=x".
        val scope = scope { module { factoryProvide<String>("label") { "id=" + it.get<String>() } } }

        val label = scope.provideOrNull<String>(createKey("label", String::class.java), parametersOf(DiParameter("x")))
        assertEquals("id=x", label)
    }

    @Test
    fun viewModelsAreKeptPerScopeId() {
        // A Robolectric activity, set up through its lifecycle, supplies the context for the
        // views.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val feature = Component(
            scope {
                module {
                    singleProvide<PausedRepository> { object : PausedRepository { override val isPausedStatusEventFlow = flowOf(true) } }
                    // The view model is registered by writing to factories directly, keyed by its
                    // class with the empty qualifier.
                    factories[createKey("", PausedViewModel::class.java)] = PausedViewModelFactoryProvider(this)
                }
            },
        ).apply { bindDi() }
        // Each call makes a new view component with its own empty scope bound under feature.
        fun view() = object : ViewScopeComponent {
            override val view = View(activity)
            override val scope: DiScope = EmptyScope()
        }.apply { bindDi(feature.scope.scopeId) }
        val first = view()

        val model = first.lazyViewModel<PausedViewModel>().value
        // The same component returns the same model, while a new component with another scope id
        // gets a different one.
        assertSame(model, first.lazyViewModel<PausedViewModel>().value)
        assertNotSame(model, view().lazyViewModel<PausedViewModel>().value)
    }

    @Test
    fun fragmentFindsItsParentFromArgumentsAndUnbindingReleasesScopes() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = host()
        val fragment = ChildFragment().apply {
            // The parent's scope id travels in the fragment's arguments under
            // DI_PARENT_SCOPE_ID_ARG.
            arguments = Bundle().apply { putString(DI_PARENT_SCOPE_ID_ARG, host.scope.scopeId) }
        }
        val fragments = activity.supportFragmentManager

        // commitNow runs the transaction at once, so the fragment is attached and bound when the
        // next line runs.
        fragments.beginTransaction().add(fragment, null).commitNow()
        assertSame(host.scope, fragment.scope.parentScope)
        assertEquals("embed-1", fragment.inject<String>("embedInstanceId"))
        // Removing the fragment clears its parent scope and leaves it unbound.
        fragments.beginTransaction().remove(fragment).commitNow()
        assertNull(fragment.scope.parentScope)
        assertFalse(fragment.scopeBounded())

        // Once host is unbound, its id no longer resolves, so a new child bound under it gets no
        // parent.
        host.unbindDi()
        val orphan = child(host, EmptyScope())
        assertNull(orphan.scope.parentScope)
        assertFalse(orphan.scopeBounded())
    }
}
