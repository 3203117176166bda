/*
 * Shows a share sheet dialog for one feed element. newInstance packs the embed instance id, the
 * feed element, the player mode and an accessibility-focus flag into the arguments. onViewCreated
 * reads them back, styles the container by player mode, loads a DI module scoped to the embed
 * instance and builds ShareSheetViewModel through the factory registered under a key holding that
 * id. The view renders the view model's state flow and reacts to its event flow by opening a URL
 * or dismissing, while each click is sent to the view model as a view action. onDestroyView
 * releases the binding, unloads the module and notifies the dismiss listener, which is then
 * dropped.
 */
package com.zendevia.player.pager.sharesheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.openUrl
import com.zendevia.di.Module
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.common.Key
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.functions.loadModule
import com.zendevia.di.functions.unloadModule
import com.zendevia.di.getMainFactories
import com.zendevia.di.parameter.DiParameter
import com.zendevia.di.parameter.ParametersHolder
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.pager.R
import com.zendevia.player.pager.databinding.FwPlayerPagerFragmentShareSheetBinding
import com.zendevia.player.pager.sharesheet.internal.ShareSheetViewModel
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.launch

internal class ShareSheetDialogFragment : DialogFragment() {

    /**
     * Built lazily because it needs embedInstanceId, which is only assigned in onViewCreated;
     * loadModule there touches it first, so the same module instance is later passed to
     * unloadModule.
     */
    private val featureModule: Module by lazy { scopedShareActivityModule(embedInstanceId) }

    private lateinit var embedInstanceId: String
    private var _binding: FwPlayerPagerFragmentShareSheetBinding? = null
    /**
     * Non-null accessor that is valid only between onCreateView and onDestroyView; reading it
     * outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Copied from the arguments in onViewCreated and checked in onResume.
     */
    private var requestAccessibilityFocus = false

    private lateinit var viewModel: ShareSheetViewModel

    private var onShareDialogDismissListener: OnShareDialogDismissListener? = null

    private fun setupAccessibility() {
        // Make the caption come after the cancel button in the accessibility traversal order.
        val captionAccessibilityDelegate = object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View?,
                info: AccessibilityNodeInfoCompat?,
            ) {
                // Runs each time the node info is built, so binding is read at that point rather
                // than when the delegate is created.
                info?.setTraversalAfter(binding.btnCancel)
                super.onInitializeAccessibilityNodeInfo(host, info)
            }
        }
        ViewCompat.setAccessibilityDelegate(binding.tvCaption, captionAccessibilityDelegate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Framework theme resource id.
        setStyle(STYLE_NORMAL, 16973840)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = FwPlayerPagerFragmentShareSheetBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The root is hidden from accessibility services so traversal reaches its children
        // directly, but it still takes clicks, which map to RootClicked.
        ViewCompat.setImportantForAccessibility(
            binding.root,
            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
        )

        // Each required argument that is missing throws IllegalArgumentException before any view
        // model is built.
        this.embedInstanceId = arguments?.getString(EMBED_INSTANCE_ID)
            ?: throw IllegalArgumentException("Cannot proceed without embedInstanceId!")
        val feedElement =
            (arguments?.getSerializable(FEED_ELEMENT_ARG)
                ?: throw IllegalArgumentException("Cannot proceed without feed element!")) as FeedElement
        // Optional: an absent value or null arguments give false.
        this.requestAccessibilityFocus = arguments?.getBoolean(REQUEST_ACCESSIBILITY_FOCUS_ARG, false) ?: false
        val playerMode = (arguments?.getSerializable(PLAYER_MODE_ARG)
            ?: throw IllegalArgumentException("Cannot proceed without player mode!")) as PlayerMode
        // FIT_MODE gets a background clipped to its outline; every other mode gets the full-bleed
        // background and is made full screen.
        when (playerMode) {
            PlayerMode.FIT_MODE -> {
                binding.container.apply {
                    setBackgroundResource(R.drawable.fw__bg_player_share_sheet_fit_mode)
                    clipToOutline = true
                }
            }
            else -> {
                binding.container.apply {
                    setBackgroundResource(R.drawable.fw__bg_player_share_sheet_fullbleed)
                    makeFullScreen()
                }
            }
        }
        val brandingLogoUrl = getString(R.string.fw_player_common__firework_branding_logo_url)
        // Must run before the factory lookup below, which reads the main factory map by a key that
        // contains embedInstanceId.
        loadModule(featureModule)

        // The feed element and the branding logo URL become the parameters handed to the factory
        // builder.
        val parametersHolder = ParametersHolder(
            listOf(
                DiParameter(feedElement),
                DiParameter(brandingLogoUrl),
            )
        )
        // An empty qualifier plus embedInstanceId selects the factory registered for this embed
        // instance.
        val key = Key(ShareSheetViewModel::class.java, "", embedInstanceId)
        // If no factory is registered for the key, factory!! throws NullPointerException;
        // getViewModelKey(key) is the store key, so a recreated view asking with the same key gets
        // the existing ViewModel from this fragment's store.
        val factory = getMainFactories()[key]
            ?.build(parametersHolder) as ViewModelProvider.Factory?
        viewModel = ViewModelProvider(this, factory!!)[getViewModelKey(key), ShareSheetViewModel::class.java]

        // Collection is tied to viewLifecycleOwner, so it stops when the view is destroyed, before
        // binding would be read while null.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { uiModel ->
                binding.tvCaption.text = uiModel.caption
                binding.btnShare.isVisible = uiModel.shareVisible
                binding.ivPoweredBy.isVisible = uiModel.poweredByVisible
            }
        }
        // OpenUrl opens the URL through the host activity; Dismiss closes this dialog.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect { effect ->
                when (effect) {
                    is ShareSheetViewModel.ViewEvent.OpenUrl -> {
                        openUrl(requireActivity(), effect.url)
                    }
                    ShareSheetViewModel.ViewEvent.Dismiss -> {
                        dismiss()
                    }
                }
            }
        }
        // Click handlers hold no logic; the view model answers each action through its state or
        // events.
        binding.ivPoweredBy.setOnSingleClick {
            viewModel.onAction(ShareSheetViewModel.ViewAction.PoweredByClicked)
        }
        binding.btnCancel.setOnSingleClick {
            viewModel.onAction(ShareSheetViewModel.ViewAction.CancelClicked)
        }
        binding.root.setOnSingleClick {
            viewModel.onAction(ShareSheetViewModel.ViewAction.RootClicked)
        }
        binding.btnShare.setOnSingleClick {
            viewModel.onAction(ShareSheetViewModel.ViewAction.ShareClicked)
        }

        // Runs last, once binding is inflated and populated.
        setupAccessibility()
    }

    override fun onDestroyView() {
        _binding = null
        // The same lazily built module that onViewCreated loaded is unloaded here.
        unloadModule(featureModule)
        // The listener is called after the binding is cleared and is then dropped, so it fires at
        // most once unless it is set again.
        onShareDialogDismissListener?.onDestroyView()
        onShareDialogDismissListener = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so focus goes back to the share button each time the dialog
        // resumes while the flag is set.
        if (requestAccessibilityFocus) {
            binding.btnShare.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        }
    }

    /**
     * Must be set again for each new view, since onDestroyView clears it.
     */
    fun setOnDismissListener(onShareDialogDismissListener: OnShareDialogDismissListener) {
        this.onShareDialogDismissListener = onShareDialogDismissListener
    }

    /**
     * Callback invoked from this fragment's onDestroyView.
     */
    internal interface OnShareDialogDismissListener {
        fun onDestroyView()
    }

    companion object {

        private const val EMBED_INSTANCE_ID = "embed_instance_id"
        private const val FEED_ELEMENT_ARG = "feed_element_arg"
        private const val PLAYER_MODE_ARG = "player_mode_arg"
        private const val REQUEST_ACCESSIBILITY_FOCUS_ARG = "request_accessibility_focus_arg"

        /**
         * The accessibility flag defaults to false; values stored in arguments survive fragment
         * recreation, unlike constructor parameters.
         */
        fun newInstance(
            embedInstanceId: String,
            feedElement: FeedElement,
            playerMode: PlayerMode,
            requestAccessibilityFocus: Boolean = false,
        ): ShareSheetDialogFragment {
            return ShareSheetDialogFragment().apply {
                this.arguments = Bundle().apply {
                    putString(EMBED_INSTANCE_ID, embedInstanceId)
                    putSerializable(FEED_ELEMENT_ARG, feedElement)
                    putSerializable(PLAYER_MODE_ARG, playerMode)
                    putSerializable(REQUEST_ACCESSIBILITY_FOCUS_ARG, requestAccessibilityFocus)
                }
            }
        }
    }
}
