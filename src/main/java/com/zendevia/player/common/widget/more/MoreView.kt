/*
 * Shows either an icon from the view model's state or a feed logo in its place, depending on the
 * injected logo config. init needs a LifecycleOwner reachable from this view's tree and throws
 * otherwise. It binds DI to the view lifecycle, then collects the ui state and re-renders on each
 * emission. setOnClickListener wires clicks separately and is gated by the same logo config.
 */
package com.zendevia.player.common.widget.more

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.imageloading.ImageViewShape
import com.zendevia.player.common.databinding.FwPlayerCommonViewMoreBinding
import com.zendevia.uikit.R
import com.zendevia.utility.setOnSingleClick
import com.zendevia.viewoptions.LogoConfig
import kotlinx.coroutines.launch

internal class MoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = moreViewScope

    /**
     * Inflated with attachToParent true, so the layout's views become children of this FrameLayout
     * at construction.
     */
    internal val binding =
        FwPlayerCommonViewMoreBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Resolved lazily; the first read happens inside init's collector, after bindDiToViewLifecycle
     * has run.
     */
    private val viewModel: MoreViewViewModel by lazyViewModel()
    internal val logoConfig: LogoConfig by lazyInject()
    private val imageLoader: ImageLoader by lazyInject()

    internal fun render(binding: FwPlayerCommonViewMoreBinding, uiState: MoreViewUiState) = with(binding) {
        // A null icon leaves whatever image imgMore already holds.
        if (uiState.icon != null) {
            imgMore.setImageResource(uiState.icon.drawableRes)
        }
    }

    /**
     * Initializes the more view by collecting latest state changes.
     */
    fun init(feedElementLogoUrl: String? = null, showLogoWithBadge: Boolean = false) {
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        // Runs before the collector is launched, because the collector's first reads of viewModel
        // and logoConfig trigger their lazy resolution.
        bindDiToViewLifecycle()
        // Collection is cancelled with the owner's lifecycle; each call to init launches another
        // collector.
        lifecycleOwner.lifecycleScope.launch {
            // showLogo is checked on every emission, and when it is true the state's icon is never
            // applied.
            viewModel.uiState
                .collect { uiState ->
                    if (logoConfig.showLogo) showLogo(feedElementLogoUrl, showLogoWithBadge)
                    else render(binding, uiState)
                }
        }
    }

    /**
     * Show the logo instead of the more view.
     */
    internal fun showLogo(feedElementLogoUrl: String?, showLogoWithBadge: Boolean) {
        // Setting logo.
        if (!feedElementLogoUrl.isNullOrEmpty()) {
            // Exactly one of the two views is shown, for example showLogoWithBadge = true hides
            // imgMore and shows the badge; a null or empty url only hides the badge and leaves
            // imgMore as it was.
            binding.imgMore.isVisible = !showLogoWithBadge
            binding.liveLogoBadge.isVisible = showLogoWithBadge
            if (showLogoWithBadge) showLogoImageWithBadge(feedElementLogoUrl)
            else showLogoImage(feedElementLogoUrl)
        } else {
            // Hide badge because there is no logo.
            binding.liveLogoBadge.isVisible = false
        }
    }

    private fun showLogoImage(logoUrl: String) {
        // getDimension returns pixels, truncated here, and applied equally on all sides to inset
        // the logo.
        val padding = resources.getDimension(R.dimen.fw__space_xsmall).toInt()
        binding.imgMore.setPadding(padding, padding, padding, padding)

        val imageConfig = ImageLoaderConfig.Builder()
            .imageViewShape(ImageViewShape.Circular(true))
            .build()
        imageLoader.load(logoUrl, binding.imgMore, imageConfig)
    }

    private fun showLogoImageWithBadge(logoUrl: String) {
        binding.liveLogoBadge.bind(imageLoader, logoUrl)
    }

    /**
     * Used to listen to when more view has been clicked.
     *
     * @param onClick Callback that is triggered when the view is clicked.
     */
    fun setOnClickListener(onClick: () -> Unit) {
        // Only LogoConfig.Logo carries isClickable; any other config becomes null here.
        val logoConfig = (logoConfig as? LogoConfig.Logo)
        // The listener is skipped only for a Logo with isClickable = false; null or true registers
        // it.
        if (logoConfig?.isClickable != false) {
            // If no logoConfig or isClickable, set OnClickListener which performs the onClick.
            binding.root.setOnSingleClick {
                onClick()
            }
        }
    }
}
