/*
 * Shows a close button whose visibility and icon come from CloseViewModel, and forwards confirmed
 * clicks to a callback. The layout is inflated on construction, but nothing is wired until init
 * runs. init needs a lifecycle owner in the view tree, attaches the click handler, renders the
 * current state once, and collects the view model's actions in the owner's lifecycle scope. Each
 * click goes to the view model, and only an action it emits reaches the callback.
 */
package com.zendevia.player.common.widget.enhance

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.widget.WidgetImage
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.databinding.FwPlayerCommonViewCloseBinding
import com.zendevia.uikit.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Close button of the player. Its visibility and icon come from [CloseViewModel];
 * clicks are forwarded to the listener passed to [init].
 */
class CloseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = closeFeatureScope

    private val binding: FwPlayerCommonViewCloseBinding =
        FwPlayerCommonViewCloseBinding.inflate(LayoutInflater.from(context), this, true)

    private val viewModel: CloseViewModel by lazyViewModel()

    private fun renderUiState(
        binding: FwPlayerCommonViewCloseBinding,
        uiState: CloseUiState
    ) {
        // Hidden uses GONE, so the button takes no layout space, but the default icon is still set
        // so the image is not left blank.
        visibility = if (uiState.isCloseVisible) VISIBLE else GONE
        val closeIcon = if (uiState.isCloseVisible) {
            getCloseIcon(uiState.customCloseIcon)
        } else {
            ContextCompat.getDrawable(context, R.drawable.fw__ic_close)
        }
        binding.imgClose.setImageDrawable(closeIcon)
    }

    private fun getCloseIcon(customCloseIcon: WidgetImage?): Drawable? {
        // mutate gives this view its own drawable state, so setTint does not recolour other users
        // of the same resource. With no custom icon, the default drawable is used untinted.
        val closeIconDrawableRes = customCloseIcon?.drawableRes ?: R.drawable.fw__ic_close
        return ContextCompat.getDrawable(context, closeIconDrawableRes)
            ?.mutate()
            ?.also { drawable ->
                customCloseIcon?.tintColor
                    ?.let { drawable.setTint(it) }
            }
    }

    /**
     * Call this after the view is attached under a lifecycle owner, or it throws. State is read
     * and rendered once here, not observed afterwards.
     */
    fun init(onCloseClickListener: () -> Unit = {}) {
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")

        bindDiToViewLifecycle()
        binding.root.setOnClickListener { viewModel.onClicked() }

        renderUiState(binding, viewModel.uiState)

        viewModel.uiActionFlow
            .onEach { uiAction ->
                when (uiAction) {
                    CloseUiAction.OnCloseClicked -> onCloseClickListener()
                }
            }
            .launchIn(lifecycleOwner.lifecycleScope)
    }
}
