/*
 * Hosts one livestream: it reads an embed instance id and a Livestream from its arguments, loads
 * DI modules scoped to that pair, gets a LivestreamViewModel from the main factory graph and swaps
 * a live, trailer or replay child fragment as the view model emits events. onCreate must assign
 * the lateinit fields before the lazy scopeId and featureModules are first read. onDestroy then
 * leaves the channel and unloads the same module instances loaded in onCreate.
 */
package com.zendevia.player.pager.livestreamplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.common.di.generateFeedElementScopeId
import com.zendevia.common.feed.Livestream
import com.zendevia.di.Module
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.common.Key
import com.zendevia.di.functions.loadModule
import com.zendevia.di.functions.unloadModule
import com.zendevia.di.getMainFactories
import com.zendevia.di.parameter.ParametersHolder
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLivestreamBinding
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamViewModel
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamViewModel.Event
import com.zendevia.player.pager.livestreamplayer.internal.scopedLivestreamModule
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveFragment
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayFragment
import com.zendevia.player.pager.livestreamplayer.internal.trailer.TrailerFragment
import com.zendevia.shopping.scopedShoppingFeatureModule
import kotlinx.coroutines.launch

class LivestreamFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that span
     * throws.
     */
    private var _binding: FwLivestreamPlayerFragmentLivestreamBinding? = null

    private val binding: FwLivestreamPlayerFragmentLivestreamBinding
        get() = _binding!!

    private lateinit var embedInstanceId: String
    private lateinit var livestream: Livestream
    private lateinit var viewModel: LivestreamViewModel

    /**
     * Lazy because it depends on fields set in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private val scopeId: String by lazy { generateFeedElementScopeId(embedInstanceId, livestream.id) }

    /**
     * Lazy so that the list built once in onCreate is the same one unloaded in onDestroy.
     */
    private val featureModules: List<Module> by lazy {
        listOf(
            scopedLivestreamModule(embedInstanceId, livestream),
            scopedShoppingFeatureModule(embedInstanceId, livestream.id)
        )
    }

    /**
     * Remembers the shown child so a repeated live event can be ignored; cleared with the view.
     */
    private var currentFragment: Fragment? = null

    /**
     * commitAllowingStateLoss lets a swap triggered by an event still commit after the state has
     * been saved, at the cost of that change possibly not being restored.
     */
    private fun setFragment(fragment: Fragment) {
        currentFragment = fragment
        childFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument fails fast; newInstance always puts both keys.
        embedInstanceId = arguments?.getString(EMBED_INSTANCE_ID_ARG)
            ?: throw IllegalArgumentException("Cannot proceed without embedInstanceId!")
        livestream = (arguments?.getSerializable(LIVESTREAM_ARG)
            ?: throw IllegalArgumentException("Cannot proceed without Livestream object!")) as Livestream

        // Loaded here, before onViewCreated looks up the view model factory by scopeId.
        featureModules.forEach(::loadModule)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container; the host fragment manager attaches the returned root.
        _binding = FwLivestreamPlayerFragmentLivestreamBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key carries scopeId, so each embed and livestream pair gets its own view model. If
        // no factory is registered under it, factory!! below throws.
        val viewModelKey = Key(LivestreamViewModel::class.java, "", scopeId)
        // The view model factory is registered in the main DI graph under the scoped key
        val factory = getMainFactories()[viewModelKey]
            ?.build(ParametersHolder()) as ViewModelProvider.Factory?
        viewModel = ViewModelProvider(this, factory!!)
            .get(getViewModelKey(viewModelKey), LivestreamViewModel::class.java)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view reaches STARTED and is cancelled when it drops
            // below, so no child transaction is attempted while stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.eventFlow.collect { event ->
                    when (event) {
                        is Event.ShowLive -> {
                            // Only a live child is kept when the same event repeats, e.g. two
                            // ShowLive events in a row create one LiveFragment, while trailer and
                            // replay are recreated on every event.
                            if (currentFragment !is LiveFragment) {
                                val fragment = LiveFragment.newInstance(
                                    embedInstanceId = embedInstanceId,
                                    livestream = event.livestream
                                )
                                setFragment(fragment)
                            }
                        }
                        is Event.ShowTrailer -> {
                            val fragment = TrailerFragment.newInstance(
                                embedInstanceId = embedInstanceId,
                                livestream = event.livestream
                            )
                            setFragment(fragment)
                        }
                        is Event.ShowReplay -> {
                            val fragment = ReplayFragment.newInstance(
                                embedInstanceId = embedInstanceId,
                                livestream = event.livestream
                            )
                            setFragment(fragment)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        _binding = null
        // Reset so that after the view is rebuilt, the next ShowLive installs a fresh
        // LiveFragment.
        currentFragment = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Uses the viewModel assigned in onViewCreated, and runs before the scoped modules are
        // unloaded.
        viewModel.channelDisconnector.leave()

        viewModel.logger.i("${viewModel.livestream.id} - Destroyed")

        featureModules.forEach(::unloadModule)
        super.onDestroy()
    }

    companion object {

        private const val EMBED_INSTANCE_ID_ARG = "embed_instance_id_arg"
        private const val LIVESTREAM_ARG = "livestream_arg"

        /**
         * Stores the inputs in the arguments bundle, which is kept across recreation and read back
         * in onCreate.
         */
        fun newInstance(embedInstanceId: String, livestream: Livestream): LivestreamFragment {
            return LivestreamFragment().apply {
                arguments = Bundle().apply {
                    putString(EMBED_INSTANCE_ID_ARG, embedInstanceId)
                    putSerializable(LIVESTREAM_ARG, livestream)
                }
            }
        }
    }
}
