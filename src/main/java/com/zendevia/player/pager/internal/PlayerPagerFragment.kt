/*
 * Full-screen pager screen inside PlayerActivity: newInstance stores the parent scope id and start
 * index in the arguments, and onViewCreated hands the index to the presenter. The presenter drives
 * this fragment back through initialize and close. The pager view is set up with this fragment's
 * view lifecycle, child fragment manager and scope id, and is destroyed with the view.
 */
package com.zendevia.player.pager.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.zendevia.di.android.DI_PARENT_SCOPE_ID_ARG
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.PlayerActivity
import com.zendevia.player.pager.databinding.FwPlayerPagerFragmentPlayerPagerBinding

/**
 * Hosts the full-screen pager inside [PlayerActivity], through [PlayerPagerFragmentPresenter].
 */
internal class PlayerPagerFragment : ScopeAwareFragment(), PlayerPagerFragmentView {

    /**
     * Has no modules of its own; lookups go to the scope whose id newInstance puts under
     * DI_PARENT_SCOPE_ID_ARG.
     */
    override val scope: DiScope = scope { }

    private var binding: FwPlayerPagerFragmentPlayerPagerBinding? = null

    /**
     * Created on first use with this fragment passed as its view; throws IllegalStateException
     * when no presenter is bound.
     */
    private val presenter: PlayerPagerFragmentPresenter by lazy {
        scope.provideOrNull<PlayerPagerFragmentPresenter>(
            createKey("", PlayerPagerFragmentPresenter::class.java),
            ParametersHolder(listOf(DiParameter(this as PlayerPagerFragmentView)))
        ) ?: throw IllegalStateException("No value found for type ${PlayerPagerFragmentPresenter::class.java}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FwPlayerPagerFragmentPlayerPagerBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was built without arguments; getInt gives 0 when
        // the index is missing.
        presenter.onCreate(requireArguments().getInt(ARG_SELECTED_INDEX))
    }

    override fun initialize(selectedIndex: Int) {
        // Does nothing once onDestroyView has cleared the binding; pages get this fragment's scope
        // as their parent.
        binding?.playerPagerView?.initialize(
            lifecycleOwner = viewLifecycleOwner,
            fragmentManager = childFragmentManager,
            parentScopeId = scope.scopeId,
            selectedIndex = selectedIndex,
            onCloseClicked = presenter::onCloseButtonClicked
        )
    }

    /**
     * Goes through closePlayer when hosted by PlayerActivity, so the close is reported; any other
     * host just finishes.
     */
    override fun close() {
        (activity as? PlayerActivity)?.closePlayer() ?: activity?.finish()
    }

    override fun onDestroyView() {
        binding?.playerPagerView?.destroy()
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX"

        fun newInstance(parentScopeId: String, selectedIndex: Int) = PlayerPagerFragment().apply {
            arguments = bundleOf(DI_PARENT_SCOPE_ID_ARG to parentScopeId, ARG_SELECTED_INDEX to selectedIndex)
        }
    }
}
