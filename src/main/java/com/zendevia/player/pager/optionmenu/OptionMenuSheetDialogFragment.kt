/*
 * Shows a translucent dialog over the player that lists either share options or subtitle choices
 * for one feed element, depending on the screen type passed in its arguments. The fragment builds
 * its view model through a DI factory from the feed element and a branding logo URL. It then
 * collects two flows. Each UI state sets view visibility and rebuilds the item list, which goes
 * back to the view model as an event. UI actions fill the adapter, open URLs or dismiss the
 * dialog. Adapter clicks come back through the listener interface and become further events. A
 * global layout listener measures the root once per orientation and sets percent widths for the
 * menu and back button.
 */
package com.zendevia.player.pager.optionmenu

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityNodeInfo

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.zendevia.common.dpToPx
import com.zendevia.common.openUrl
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.widget.Shape
import com.zendevia.di.android.ScopeAwareDialogFragment
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.imageloading.ImageViewShape
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.R as CommonR
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.R
import com.zendevia.player.pager.databinding.FwPlayerPagerFragmentOptionMenuSheetBinding
import com.zendevia.player.pager.optionmenu.internal.MoreOptionsType
import com.zendevia.player.pager.optionmenu.internal.OptionMenuScreenType
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSelectionItem
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheetViewModel
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheetViewModel.UiEvent
import com.zendevia.uikit.R as UikitR
import com.zendevia.utility.setOnSingleClick
import com.zendevia.viewoptions.PlayerOption
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

import java.io.Serializable

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements the adapter's click listener so that every item tap is turned into a view model
 * UiEvent rather than handled here.
 */
internal class OptionMenuSheetDialogFragment :
    ScopeAwareDialogFragment(),
    OptionMenuAdapter.OnMoreOptionItemClickListener {

    /**
     * Its scopeId also namespaces the view model key in onViewCreated, so each scope gets its own
     * view model instance.
     */
    override val scope: DiScope = shareDialogFragmentScope

    private var _binding: FwPlayerPagerFragmentOptionMenuSheetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onViewCreated; adapter callbacks and flow collectors all rely on it being set by
     * then.
     */
    private lateinit var viewModel: OptionMenuSheetViewModel

    private val localeProvider: LocaleProvider by lazyInject<LocaleProvider>()
    private val playerOption: PlayerOption by lazyInject<PlayerOption>()
    private val subtitleHelper: SubtitleHelper by lazyInject<SubtitleHelper>()
    /**
     * Created on first access in onViewCreated and kept on the fragment, so a recreated view
     * reuses the same adapter with the locale and button options read the first time.
     */
    private val adapter by lazy {
        OptionMenuAdapter(
            localeProvider.getLocale(),
            this,
            playerOption.actionButtonOption,
        )
    }
    private val moreOptionsViewHelper: MoreOptionsViewHelper by lazyInject<MoreOptionsViewHelper>()
    private val imageLoader: ImageLoader by lazyInject<ImageLoader>()
    /**
     * Parsed from the enum name that newInstance stores. A missing argument throws
     * IllegalArgumentException, and a name matching no constant makes valueOf throw as well.
     */
    private val screenType by lazy {
        arguments?.getString(MENU_SCREEN_TYPE)
            ?.let { OptionMenuScreenType.valueOf(it) }
            ?: throw IllegalArgumentException("Cannot proceed without screen type!")
    }

    /**
     * Read from the arguments in onViewCreated and consumed in onResume, which runs after it.
     */
    private var requestAccessibilityFocus: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A translucent theme with no title, so only the container's own background covers the
        // player behind the dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so the root's size is settled by the dialog window rather
        // than by a container.
        _binding = FwPlayerPagerFragmentOptionMenuSheetBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the root node is left out of accessibility; its children, such as the caption, can
        // still take focus.
        ViewCompat.setImportantForAccessibility(
            binding.root,
            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
        )
        // Paired with the false call in onDestroyView, so the helper sees the sheet as visible
        // exactly while the view exists.
        moreOptionsViewHelper.onMoreOptionsVisibilityChanged(true)

        // The cast throws ClassCastException if some other Serializable was stored under this key.
        val feedElement = (arguments?.getSerializableCompat(FEED_ELEMENT_ARG)
            ?: throw IllegalArgumentException("Cannot proceed without feed element!")) as FeedElement

        requestAccessibilityFocus =
            arguments?.getBoolean(REQUEST_ACCESSIBILITY_FOCUS_ARG, false) ?: false

        val playerMode: PlayerMode = (arguments?.getSerializableCompat(PLAYER_MODE_ARG)
            ?: throw IllegalArgumentException("Cannot proceed without player mode!")) as PlayerMode

        // Fit mode gets a background clipped to its outline; any other mode gets the full-bleed
        // background and is made full screen.
        if (playerMode == PlayerMode.FIT_MODE) {
            binding.container.setBackgroundResource(
                UikitR.drawable.fw__bg_player_share_sheet_fit_mode
            )
            binding.container.clipToOutline = true
        } else {
            binding.container.setBackgroundResource(
                UikitR.drawable.fw__bg_player_share_sheet_fullbleed
            )
            binding.container.makeFullScreen()
        }

        val brandingLogoUrl = getString(CommonR.string.fw_player_common__firework_branding_logo_url)
        // The parameters are passed in this order, feed element first and branding URL second,
        // inside one holder for the factory.
        val diParameter = DiParameter(feedElement)
        val diParameter2 = DiParameter(brandingLogoUrl)
        val parameterHolder = ParametersHolder(listOf(diParameter, diParameter2))
        val key = createKey<OptionMenuSheetViewModel>()
        val factory = summonFactory(key, parameterHolder) as ViewModelProvider.Factory
        // Combining the key with the scope id keeps view models from different scopes from sharing
        // one store entry.
        viewModel = ViewModelProvider(this, factory)
            .get(getViewModelKey(key, scope.scopeId), OptionMenuSheetViewModel::class.java)

        binding.menuRecyclerView.adapter = adapter

        // The action collector starts first. State collection calls buildOptionMenu, which sends
        // the item list as an event, and MenuSelection actions are what fill the adapter.
        observeUiActionFlow()
        observeUiStateFlow(feedElement)

        binding.fireworkLogoView.setOnSingleClick {
            viewModel.onUiEvent(UiEvent.OnBrandingLogoClicked)
        }

        binding.btnBack.setOnSingleClick {
            viewModel.onUiEvent(UiEvent.OnBackButtonClicked)
        }

        // A tap on the root outside the menu views reports an empty-area click, letting the view
        // model decide whether to close.
        binding.root.setOnSingleClick {
            viewModel.onUiEvent(UiEvent.OnEmptyAreaClicked)
        }

        // The listener catches later layouts; the direct call covers a root that already has a
        // size.
        reAddGlobalLayout()
        checkAndUpdateOrientation()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // called while the device configuration is changed like rotating from portrait to landscape or vice versa.
        reAddGlobalLayout()
    }

    override fun onDestroyView() {
        // Removed before the binding is cleared, so no layout callback runs against a destroyed
        // view.
        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        _binding = null
        moreOptionsViewHelper.onMoreOptionsVisibilityChanged(false)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume while the flag is set, moving accessibility focus to the caption
        // each time.
        if (requestAccessibilityFocus) {
            binding.tvCaption.performAccessibilityAction(
                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null
            )
        }
    }

    /**
     * Removing first keeps the listener from being registered twice when this runs again after a
     * configuration change.
     */
    private fun reAddGlobalLayout(){
        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * Initialized at construction like any property, so it exists before onViewCreated first
     * registers it even though it is declared below.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        checkAndUpdateOrientation()
    }

    /**
     * Null until the first measurement, so the first aspect ratio always triggers a width
     * adjustment.
     */
    private var isLandscape: Boolean? = null

    /**
     * A ratio above 1 counts as landscape. For example, a 1920x1080 root gives 1.78 and is
     * landscape, 1080x1920 gives 0.56 and is portrait, and an exactly square root counts as
     * portrait.
     */
    fun onFragmentAspectRatioChanged(aspectRatio: Float) {
        val isLandscape = aspectRatio > 1.0f

        if (isLandscape != this.isLandscape) {
            this.isLandscape = isLandscape

            // Once the orientation is applied the listener is dropped, so later layouts do nothing
            // until onConfigurationChanged registers it again.
            binding.root.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
            adjustLayoutWidths(isLandscape)
        }
    }

    private fun checkAndUpdateOrientation() {
        // Uses the nullable binding and falls back to 0, so a call with no view or an unmeasured
        // root skips the update.
        val width = _binding?.root?.width ?: 0
        val height = _binding?.root?.height ?: 0

        if (width > 0 && height > 0) {
            val aspectRatio = width.toFloat() / height.toFloat()
            onFragmentAspectRatioChanged(aspectRatio)
        }
    }

    /**
     * The menu container and back button take 40% of the parent width in landscape and 80% in
     * portrait.
     */
    private fun adjustLayoutWidths(isLandscape: Boolean) {
        val moreOptionsParams = binding.moreOptionsContainer.layoutParams as ConstraintLayout.LayoutParams
        val cancelButtonParams = binding.btnBack.layoutParams as ConstraintLayout.LayoutParams

        if (isLandscape) {
            moreOptionsParams.matchConstraintPercentWidth = 0.4f
            cancelButtonParams.matchConstraintPercentWidth = 0.4f
        } else {
            moreOptionsParams.matchConstraintPercentWidth = 0.8f
            cancelButtonParams.matchConstraintPercentWidth = 0.8f
        }

        // A zero width with MATCH_CONSTRAINT_PERCENT is what makes the percent take effect.
        // Clearing dimensionRatio stops the height from being derived from that width. The back
        // button only gets its percent changed.
        moreOptionsParams.width = 0
        moreOptionsParams.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT
        moreOptionsParams.dimensionRatio = null

        // Assigning the params back requests a new layout, so the new widths take effect.
        binding.moreOptionsContainer.layoutParams = moreOptionsParams
        binding.btnBack.layoutParams = cancelButtonParams
    }


    private fun observeUiStateFlow(feedElement: FeedElement) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each state emission resets every visibility and rebuilds the menu. The MENUS screen
            // shows the caption, branding and logo; SUBTITLE_DETAILS shows only the options
            // container, and only when the subtitle button is visible.
            viewModel.uiStatesFlow.collect { state ->
                binding.tvCaption.text = state.caption
                binding.tvCaption.isVisible = state.isCaptionVisible && screenType == OptionMenuScreenType.MENUS
                // For example, share visible on the MENUS screen shows the container, while share
                // visible on SUBTITLE_DETAILS leaves it hidden unless subtitles are visible too.
                binding.moreOptionsContainer.isVisible =
                    (state.isShareButtonVisible && screenType == OptionMenuScreenType.MENUS) ||
                            (state.isSubtitleButtonVisible && screenType == OptionMenuScreenType.SUBTITLE_DETAILS)
                binding.fireworkLogoView.isVisible = state.isPoweredByVisible && screenType == OptionMenuScreenType.MENUS

                // Runs on every emission, so each new state sends a fresh list event to the view
                // model.
                buildOptionMenu(state, feedElement)

                if (state.isLogoVisible && screenType == OptionMenuScreenType.MENUS) {
                    binding.imgLogo.isVisible = screenType == OptionMenuScreenType.MENUS
                    showLogo(state.logoUrl)
                } else {
                    binding.imgLogo.isVisible = false
                }
            }
        }
    }

    private fun showLogo(feedElementLogoUrl: String?) {
        // Exactly one of the two logo views ends up visible: the badge view when the argument is
        // set, otherwise the plain image.
        val showLiveBadge = arguments?.getBoolean(SHOW_LIVE_BADGE, false) ?: false

        binding.imgLogo.isVisible = !showLiveBadge
        binding.imgLogoWithBadge.isVisible = showLiveBadge

        if (showLiveBadge) {
            binding.imgLogoWithBadge.bind(imageLoader, feedElementLogoUrl)
        } else {
            showLogoImage(feedElementLogoUrl)
        }
    }

    private fun showLogoImage(feedElementLogoUrl: String?) {
        // The plain logo loads as a circular image.
        val imageLoaderConfig = ImageLoaderConfig.Builder()
            .imageViewShape(ImageViewShape.Circular(true))
            .build()

        imageLoader.load(
            feedElementLogoUrl,
            binding.imgLogo,
            imageLoaderConfig
        )
    }

    private fun observeUiActionFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Actions arrive in order and are handled one by one by this single collector.
            viewModel.uiActionsFlow.collect { action ->
                when (action) {
                    is OptionMenuSheetViewModel.UiAction.OpenUrl -> {
                        requireActivity().openUrl(action.shareUrl)
                    }
                    is OptionMenuSheetViewModel.UiAction.Close -> {
                        dismiss()
                    }
                    is OptionMenuSheetViewModel.UiAction.UpdateSubtitleAndClose -> {
                        // The list is redrawn to show the new selection, and the dismiss waits 300
                        // ms. It runs in the view lifecycle scope, so it is cancelled if the view
                        // is destroyed first.
                        adapter.notifyDataSetChanged()
                        viewLifecycleOwner.lifecycleScope.launch {
                            delay(DURATION_UPDATE_AND_CLOSE_SUBTITLE)
                            dismiss()
                        }
                    }
                    is OptionMenuSheetViewModel.UiAction.MenuSelection -> {
                        // After new items arrive, dividers, card corners and button style are all
                        // recomputed, because each depends on the item count or the player
                        // options.
                        adapter.setData(
                            action.items,
                            screenType,
                        )
                        recyclerViewDecorator(action.items.size)
                        menuCardBackground(action.items.size)
                        cancelButtonStyle()
                    }
                }
            }
        }
    }

    /**
     * On MENUS the list holds at most one share item. On SUBTITLE_DETAILS it holds either a single
     * live caption item or one item per subtitle locale followed by an OFF item.
     */
    private fun buildOptionMenu(
        uiState: OptionMenuSheetViewModel.UiState,
        feedElement: FeedElement
    ) {
        val menu = mutableListOf<OptionMenuSelectionItem>()
        val subtitleMenu = mutableListOf<OptionMenuSelectionItem>()

        if (uiState.isShareButtonVisible && screenType == OptionMenuScreenType.MENUS) {
            menu.add(OptionMenuSelectionItem(MoreOptionsType.SHARE))
        }

        if (screenType == OptionMenuScreenType.SUBTITLE_DETAILS) {
            subtitleMenu.apply {
                if (uiState.isLiveCaption) {
                    add(
                        OptionMenuSelectionItem(
                            MoreOptionsType.LIVE_CAPTION_OPTION,
                        )
                    )
                } else {
                    // The when has no else branch, so Video and Livestream must cover every
                    // FeedElement case.
                    val videoSubtitles = when(feedElement) {
                        is Video -> feedElement.videoSubtitles
                        is Livestream -> feedElement.videoSubtitles
                    }
                    var isExactSubtitleFound = false
                    var firstPartSubtitleIndex: Int? = null
                    val selectedLanguage = subtitleHelper.getSelectedLanguage()
                    val isSubtitleOn = subtitleHelper.isSubtitleOn()
                    val isSubtitleOff = subtitleHelper.isSubtitleOff()
                    // Keeps only the base language; for example "en-US" becomes "en".
                    val checkedLanguage = selectedLanguage?.substringBefore("-")
                        ?.lowercase()

                    // An exact locale match wins. Otherwise the first subtitle sharing the base
                    // language is chosen, and otherwise the first entry. With "en-GB" selected and
                    // subtitles fr-FR, en-US, en-AU, index 1 (en-US) is chosen.
                    videoSubtitles.forEachIndexed { index, subtitle ->
                        val isSelected = isSubtitleOn && subtitle.locale == selectedLanguage
                        isExactSubtitleFound =
                            isExactSubtitleFound || isSelected

                        // Exact matches are skipped, and only the first base-language match is
                        // kept, since the index is set once.
                        if (firstPartSubtitleIndex == null && isSubtitleOn && !isSelected &&
                            checkedLanguage != null
                        ) {
                            val compareLanguage = subtitle.locale.substringBefore("-").lowercase()
                            if (checkedLanguage == compareLanguage) {
                                firstPartSubtitleIndex = index
                            }
                        }

                        add(
                            OptionMenuSelectionItem(
                                MoreOptionsType.LANGUAGE,
                                subtitle.locale,
                                isSelected
                            )
                        )
                    }

                    // Both fallbacks need subtitles on, so with subtitles off no language item is
                    // marked and only OFF can be selected.
                    if (isSubtitleOn && !isExactSubtitleFound && firstPartSubtitleIndex != null) {
                        this[firstPartSubtitleIndex!!].isSelected = true
                    } else if (isSubtitleOn && isNotEmpty() && !isExactSubtitleFound && firstPartSubtitleIndex == null) {
                        this.first().isSelected = true
                    }

                    // Always the last item. Its selection comes from the helper's off state,
                    // independent of the language marks above.
                    add(
                        OptionMenuSelectionItem(
                            MoreOptionsType.OFF,
                            isSelected = isSubtitleOff
                        )
                    )
                }
            }
        }

        // If the screen type is neither value, nothing is sent.
        if (screenType == OptionMenuScreenType.MENUS) {
            viewModel.onUiEvent(UiEvent.OnOptionMenuClicked(menu))
        } else if (screenType == OptionMenuScreenType.SUBTITLE_DETAILS) {
            viewModel.onUiEvent(UiEvent.OnSubtitleMenuClicked(subtitleMenu))
        }
    }

    /**
     * Each callback only forwards to the view model; turning subtitles off is sent as a visibility
     * change to false.
     */
    override fun onShareItemClick() {
        viewModel.onUiEvent(UiEvent.OnShareButtonClicked)
    }

    override fun onSubtitleChangeLanguage(language: String) {
        viewModel.onUiEvent(UiEvent.OnSubtitleLanguageChanged(language))
    }

    override fun onSubtitleOff() {
        viewModel.onUiEvent(UiEvent.OnSubtitleVisibilityChanged(false))
    }

    override fun onLiveCaptionOptionChanged(isVisible: Boolean) {
        viewModel.onUiEvent(UiEvent.OnLiveCaptionOptionChanged(isVisible))
    }

    /**
     * The background falls back to the gray color resource. An oval shape gets pill corners, any
     * other shape the dimension radius, and the text color is only overridden when an option
     * supplies one.
     */
    private fun cancelButtonStyle() {
        val cancelButtonBackgroundColor =
            playerOption.actionButtonOption?.cancelButton?.backgroundColor
        val cancelButtonShape = playerOption.actionButtonOption?.cancelButton?.shape
        val cancelButtonTextColor = playerOption.actionButtonOption?.cancelButton?.textColor
        val backgroundShape = MaterialShapeDrawable()
        backgroundShape.run {
            fillColor = ColorStateList.valueOf(
                cancelButtonBackgroundColor ?: ContextCompat.getColor(
                    requireContext(),
                    UikitR.color.fw__gray
                )
            )
            if (cancelButtonShape == Shape.SHAPE_OVAL) {
                setCornerSize(ShapeAppearanceModel.PILL)
            } else {
                setCornerSize(resources.getDimension(R.dimen.fw_player_pager__option_menu_button_radius))
            }
        }
        binding.btnBack.background = backgroundShape
        if (cancelButtonTextColor != null) {
            binding.btnBack.setTextColor(cancelButtonTextColor)
        }
    }

    /**
     * Pill corners are used only for a single item with an oval shape. For example, two items with
     * an oval shape still get the plain radius, so rounded ends don't cut into the dividers.
     */
    private fun menuCardBackground(size: Int) {
        val menuCardBackgroundColor = playerOption.actionButtonOption?.actionButton?.backgroundColor
            ?: ContextCompat.getColor(
                requireContext(),
                UikitR.color.fw__gray
            )
        val backgroundShape = MaterialShapeDrawable()
        backgroundShape.run {
            fillColor = ColorStateList.valueOf(menuCardBackgroundColor)
            val shape = playerOption.actionButtonOption?.actionButton?.shape
            if (size > 1 || shape != Shape.SHAPE_OVAL) {
                setCornerSize(resources.getDimension(R.dimen.fw_player_pager__option_menu_button_radius))
            } else {
                setCornerSize(ShapeAppearanceModel.PILL)
            }
        }

        binding.menuCard.background = backgroundShape
    }

    /**
     * When multiple options present add divider in between option menu item.
     */
    private var menuDividerDecoration: RecyclerView.ItemDecoration? = null

    /**
     * The previous decoration is removed first, so repeated MenuSelection actions never stack
     * dividers; lists of zero or one item get none.
     */
    private fun recyclerViewDecorator(size: Int) {
        menuDividerDecoration?.let { binding.menuRecyclerView.removeItemDecoration(it) }
        menuDividerDecoration = null
        if (size > 1) {
            val dividerItemDecoration = OptionMenuDividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            // A configured divider color becomes a 1dp rectangle; otherwise the divider resource
            // is used. If neither yields a drawable, the decoration keeps its default one.
            val dividerDrawable: Drawable? =
                playerOption.actionButtonOption?.actionButton?.dividingLineColor?.let { color ->
                    GradientDrawable().apply {
                        setShape(GradientDrawable.RECTANGLE)
                        setColor(color)
                        setSize(ViewGroup.LayoutParams.MATCH_PARENT, 1f.dpToPx(requireContext()))
                    }
                } ?: ContextCompat.getDrawable(requireContext(), R.drawable.fw_player_pager_recycler_view_divider)
            dividerDrawable?.let {
                dividerItemDecoration.setDrawable(it)
            }
            binding.menuRecyclerView.addItemDecoration(dividerItemDecoration)
            menuDividerDecoration = dividerItemDecoration
        }
    }

    /**
     * Draws one divider under each item except the last adapter position, from the left padding to
     * the right padding, placed below the child's bottom margin. Its height is fixed at 1dp
     * whatever the drawable's own height.
     */
    class OptionMenuDividerItemDecoration(
        context: Context,
        orientation: Int
    ) : DividerItemDecoration(context, orientation) {

        private val dividerHeight: Int = 1f.dpToPx(context)

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val childCount = parent.childCount
            // With no adapter attached nothing is drawn.
            val itemCount = parent.adapter?.itemCount ?: return

            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)

                // For example, with 3 items only positions 0 and 1 get a divider below them.
                if (position < itemCount - 1) {
                    val params = child.layoutParams as RecyclerView.LayoutParams
                    val left = parent.paddingLeft
                    val right = parent.width - parent.paddingRight

                    val top = child.bottom + params.bottomMargin
                    val bottom = top + dividerHeight

                    drawable?.apply {
                        setBounds(left, top, right, bottom)
                        draw(c)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Argument keys shared by newInstance and the reads in this fragment.
         */
        private const val FEED_ELEMENT_ARG = "feed_element_arg"
        private const val PLAYER_MODE_ARG = "player_mode_arg"
        private const val REQUEST_ACCESSIBILITY_FOCUS_ARG = "request_accessibility_focus_arg"
        private const val SHOW_LIVE_BADGE = "show_live_badge"
        private const val MENU_SCREEN_TYPE = "menu_screen_type"
        /**
         * Milliseconds between showing the updated subtitle selection and dismissing the dialog.
         */
        private const val DURATION_UPDATE_AND_CLOSE_SUBTITLE = 300L

        /**
         * The parent scope id is stored under a literal key rather than a constant. The focus flag
         * is stored as a boxed Boolean, which getBoolean still reads back.
         */
        fun newInstance(
            parentScopeId: String,
            feedElement: FeedElement,
            playerMode: PlayerMode,
            requestAccessibilityFocus: Boolean = false,
            showLiveBadge: Boolean,
            type: OptionMenuScreenType = OptionMenuScreenType.MENUS
        ): OptionMenuSheetDialogFragment {
            return OptionMenuSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                    putSerializable(FEED_ELEMENT_ARG, feedElement)
                    putSerializable(PLAYER_MODE_ARG, playerMode)
                    putSerializable(REQUEST_ACCESSIBILITY_FOCUS_ARG, requestAccessibilityFocus)
                    putBoolean(SHOW_LIVE_BADGE, showLiveBadge)
                    putString(MENU_SCREEN_TYPE, type.name)
                }
            }
        }
    }
}

// Reads a Serializable argument, using the typed API where the platform provides it.
@Suppress("DEPRECATION")
private fun Bundle.getSerializableCompat(key: String): Serializable? =
    if (Build.VERSION.SDK_INT >= 33) {
        // On API 33 and above the typed overload is used. Older releases use the untyped call.
        getSerializable(key, Serializable::class.java)
    } else {
        // Below API 33 the untyped getter returns the value without a class check, and callers
        // cast the result themselves.
        getSerializable(key)
    }
