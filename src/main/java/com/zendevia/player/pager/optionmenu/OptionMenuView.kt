/*
 * Shows a subtitle selection menu as an overlay: the host calls init once, which binds a
 * dependency scope, inflates the layout, obtains a SubtitleMenuViewModel and fills a list adapter
 * with the items it builds. Taps on list rows, the back button or the overlay background are
 * turned into UiEvents on the view model. UiActions coming back are collected on the host's
 * lifecycle scope and end in hide, which only calls the host's dismiss callback. Colors and shapes
 * come from PlayerOption's action button settings, with uikit resources as fallbacks. destroy
 * releases the binding, callbacks and DI binding, after which init can run again.
 */
package com.zendevia.player.pager.optionmenu

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.dpToPx
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.common.widget.Shape
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.R
import com.zendevia.player.pager.databinding.FwPlayerPagerOptionMenuViewBinding
import com.zendevia.player.pager.optionmenu.subtitle.SubtitleMenuAdapter
import com.zendevia.player.pager.optionmenu.subtitle.SubtitleMenuViewModel
import com.zendevia.viewoptions.PlayerOption
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OptionMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), ViewScopeComponent, SubtitleMenuAdapter.OnSubtitleItemClickListener {

    override val view: View = this
    /**
     * Reassigned to the same value in init just before bindDi, so the scope is set again on every
     * new init.
     */
    override var scope: DiScope = subtitleMenuViewScope

    private var _binding: FwPlayerPagerOptionMenuViewBinding? = null
    /**
     * Throws if used before init inflates the layout or after destroy clears it.
     */
    private val binding get() = _binding!!

    /**
     * Assigned only in setupView, so the listener callbacks below throw if a row is clicked before
     * init has finished.
     */
    private lateinit var viewModel: SubtitleMenuViewModel

    /**
     * Resolved lazily so the lookup runs after bindDi in init has attached the scope; it fails
     * with an error if the scope has no LocaleProvider.
     */
    private val localeProvider: LocaleProvider by lazy {
        scope.provideOrNull<LocaleProvider>(createKey("", LocaleProvider::class.java), ParametersHolder())
            ?: error("No value found for type ${LocaleProvider::class.java}")
    }

    private val playerOption: PlayerOption by lazy {
        scope.provideOrNull<PlayerOption>(createKey("", PlayerOption::class.java), ParametersHolder())
            ?: error("No value found for type ${PlayerOption::class.java}")
    }
    /**
     * Built on first access, so it keeps the locale that was current then and the same instance
     * across later inits.
     */
    private val adapter: SubtitleMenuAdapter by lazy {
        SubtitleMenuAdapter(localeProvider.locale, this, playerOption.actionButtonOption)
    }

    private var onDismissListener: (() -> Unit)? = null
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Makes init and destroy idempotent: repeated init calls are ignored until destroy resets this
     * flag.
     */
    private var isInitialized = false

    private fun setupView(videoSubtitles: List<VideoSubtitle>) {
        // Setup menu overlay gradient
        binding.container.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                ContextCompat.getColor(context, com.zendevia.uikit.R.color.fw__overlay_start),
                ContextCompat.getColor(context, com.zendevia.uikit.R.color.fw__overlay_end),
            )
        )

        // The subtitles reach the view model only through the factory, which ViewModelProvider
        // calls only when no instance exists yet under the key.
        val params = ParametersHolder(listOf(DiParameter(videoSubtitles)))
        val qualifier = createKey("", SubtitleMenuViewModel::class.java)
        val factory = summonFactory(qualifier, params) as ViewModelProvider.Factory
        val viewModelStoreOwner =
            findNearestViewModelStoreOwner(view)
                ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner")
        // Keying by both the qualifier and scopeId gives each scope its own view model inside the
        // nearest store owner.
        viewModel = ViewModelProvider(viewModelStoreOwner, factory)[getViewModelKey(qualifier, scope.scopeId), SubtitleMenuViewModel::class.java]

        binding.menuRecyclerView.adapter = adapter
        // Starts collecting before any row can be clicked, so no action is missed.
        observeUiActionFlow()
        val selectionItems = viewModel.buildSelectionItems()
        adapter.setData(selectionItems)
        // The item count decides both the dividers and the card corners, e.g. one item with an
        // oval action button gets a pill card and no divider.
        recyclerViewDecorator(selectionItems.size)
        menuCardBackground(selectionItems.size)

        cancelButtonStyle()

        binding.btnBack.setOnClickListener {
            viewModel.onUiEvent(SubtitleMenuViewModel.UiEvent.OnClose)
        }

        // Tapping the overlay outside the card closes the menu, the same as the back button.
        binding.root.setOnClickListener {
            viewModel.onUiEvent(SubtitleMenuViewModel.UiEvent.OnClose)
        }
    }

    private fun observeUiActionFlow() {
        // init always sets the owner first, so this return only skips collection if the method is
        // called with no owner.
        val owner = lifecycleOwner ?: return
        owner.lifecycleScope.launch {
            viewModel.uiActionsFlow.collect { action ->
                if (action is SubtitleMenuViewModel.UiAction.Close) {
                    hide()
                } else if (action is SubtitleMenuViewModel.UiAction.UpdateAndClose) {
                    // Redraws the rows so the new selection shows before closing.
                    adapter.notifyDataSetChanged()
                    // Runs the delay in its own coroutine so the collector is not suspended and
                    // keeps receiving actions during the 300 ms wait.
                    owner.lifecycleScope.launch {
                        delay(DURATION_UPDATE_AND_CLOSE_SUBTITLE)
                        hide()
                    }
                }
            }
        }
    }

    private fun cancelButtonStyle() {
        val cancelBgColor = playerOption.actionButtonOption?.cancelButton?.backgroundColor
        val cancelShape = playerOption.actionButtonOption?.cancelButton?.shape
        val cancelTextColor = playerOption.actionButtonOption?.cancelButton?.textColor

        val cancelButtonStyle = MaterialShapeDrawable()
        // Falls back to the uikit gray when no cancel background color is configured.
        cancelButtonStyle.fillColor = ColorStateList.valueOf(cancelBgColor ?: ContextCompat.getColor(context, com.zendevia.uikit.R.color.fw__gray))

        // An oval setting gives fully rounded ends; any other or missing shape uses the dimension
        // radius.
        if (cancelShape == Shape.SHAPE_OVAL) {
            cancelButtonStyle.setCornerSize(ShapeAppearanceModel.PILL)
        } else {
            cancelButtonStyle.setCornerSize(resources.getDimension(R.dimen.fw_player_pager__option_menu_button_radius))
        }
        binding.btnBack.background = cancelButtonStyle
        cancelTextColor?.let {
            binding.btnBack.setTextColor(it)
        }
    }

    private fun menuCardBackground(itemCount: Int) {
        val actionBgColor = playerOption.actionButtonOption?.actionButton?.backgroundColor ?: ContextCompat.getColor(context, com.zendevia.uikit.R.color.fw__gray)
        val menuCardBackground = MaterialShapeDrawable()
        menuCardBackground.fillColor = ColorStateList.valueOf(actionBgColor)

        // The pill shape is used only for a single item with an oval action button; with 2 or more
        // items the card always gets the dimension radius, whatever shape is set.
        if (itemCount > 1 || playerOption.actionButtonOption?.actionButton?.shape != Shape.SHAPE_OVAL) {
            menuCardBackground.setCornerSize(resources.getDimension(R.dimen.fw_player_pager__option_menu_button_radius))
        } else {
            menuCardBackground.setCornerSize(ShapeAppearanceModel.PILL)
        }
        binding.menuCard.background = menuCardBackground
    }

    private fun recyclerViewDecorator(itemCount: Int) {
        // With 0 or 1 items no decoration is added, so there is nothing to separate.
        if (itemCount > 1) {
            val optionMenuDividerDecorator = OptionMenuDividerItemDecoration(context, RecyclerView.VERTICAL)
            val dividingLineColor = playerOption.actionButtonOption?.actionButton?.dividingLineColor
            val divider = if (dividingLineColor != null) {
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(dividingLineColor)
                    // Height is 1 dp; the actual bounds are set per row in onDraw.
                    setSize(LayoutParams.MATCH_PARENT, 1f.dpToPx(context))
                }
            } else {
                ContextCompat.getDrawable(context, R.drawable.fw_player_pager_recycler_view_divider)
            }
            // If neither a configured color nor the resource yields a drawable, the default
            // divider of DividerItemDecoration stays in place.
            divider?.let { optionMenuDividerDecorator.setDrawable(it) }
            binding.menuRecyclerView.addItemDecoration(optionMenuDividerDecorator)
        }
    }

    /**
     * Must run before the view is used; it sets the owner and scope before bindDi, then inflates,
     * then sets up, since setupView needs both the binding and the DI scope.
     */
    fun init(
        parentScopeId: String,
        lifecycleOwner: LifecycleOwner,
        videoSubtitles: List<VideoSubtitle>,
        onDismiss: (() -> Unit)? = null,
    ) {
        if (isInitialized) return

        this.lifecycleOwner = lifecycleOwner
        onDismissListener = onDismiss
        scope = subtitleMenuViewScope
        bindDi(parentScopeId)

        _binding = FwPlayerPagerOptionMenuViewBinding.inflate(LayoutInflater.from(context), this, true)

        setupView(videoSubtitles)
        isInitialized = true
    }

    /**
     * Does not change visibility itself; the host's onDismiss callback is responsible for removing
     * or hiding the view.
     */
    fun hide() {
        onDismissListener?.invoke()
    }

    /**
     * Does nothing unless init completed; afterwards binding access throws until init is called
     * again.
     */
    fun destroy() {
        if (!isInitialized) return

        _binding = null
        lifecycleOwner = null
        onDismissListener = null
        unbindDi()

        isInitialized = false
    }

    class OptionMenuDividerItemDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {
        /**
         * Fixed to 1 dp rather than the drawable's intrinsic height, so every divider is the same
         * thickness.
         */
        private val dividerHeight: Int = 1f.dpToPx(context)

        // Draws the divider below every item except the last one
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val childCount = parent.childCount
            val adapter = parent.adapter ?: return
            // Compared with adapter positions rather than visible children, so the last item in
            // the data gets no divider even when it is off screen.
            val itemCount = adapter.itemCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                // With itemCount 3, positions 0 and 1 get a divider below them and position 2 gets
                // none.
                if (position < itemCount - 1) {
                    val params = child.layoutParams as RecyclerView.LayoutParams
                    val left = parent.paddingLeft
                    val right = parent.width - parent.paddingRight
                    // The divider starts just under the child's bottom margin and spans the
                    // parent's width inside its padding.
                    val top = child.bottom + params.bottomMargin
                    val bottom = top + dividerHeight
                    drawable?.setBounds(left, top, right, bottom)
                    drawable?.draw(c)
                }
            }
        }
    }

    /**
     * Called by the adapter when a language row is clicked; the view model decides which UiAction
     * follows.
     */
    override fun onLanguageSelected(language: String) {
        viewModel.onUiEvent(SubtitleMenuViewModel.UiEvent.OnLanguageSelected(language))
    }

    override fun onSubtitleOff() {
        viewModel.onUiEvent(
            SubtitleMenuViewModel.UiEvent.OnSubtitleOff
        )
    }

    companion object {
        /**
         * Delay in milliseconds between redrawing the updated list and closing the menu.
         */
        private const val DURATION_UPDATE_AND_CLOSE_SUBTITLE = 300L
    }
}
