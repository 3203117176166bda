/*
 * A FrameLayout that shows a horizontal row of emoji buttons and a close button, and forwards
 * taps, hides and visibility toggles to a view model obtained through DI. The view model is
 * created lazily the first time it is used. Call init after the view is attached to a hierarchy
 * that has a LifecycleOwner. init binds the DI scope, wires the list and the close button, starts
 * reporting each UI state's visibility to the caller, and then notifies the view model.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewEmojisV2Binding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.launch

class EmojisViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    // Resolves the view model lazily through the DI factory and the nearest ViewModelStoreOwner of this view
    private val viewModelDelegate = SynchronizedLazyImpl({
        val paramsHolder = ParametersHolder()
        val key = createKey("", EmojisViewModelV2::class.java)
        val factory = summonFactory(this, key, paramsHolder) as ViewModelProvider.Factory
        // The check only runs on first access of viewModel, such as in init or on a tap. If no
        // owner is found, it throws IllegalArgumentException.
        val owner = requireNotNull(findNearestViewModelStoreOwner(view)) { "Cannot find ViewModelStoreOwner" }
        ViewModelResolver.resolve(this, key, ViewModelProvider(owner, factory), EmojisViewModelV2::class.java)
    }, null)
    private val viewModel: EmojisViewModelV2
        get() = viewModelDelegate.value as EmojisViewModelV2

    /**
     * attachToParent is true, so the layout becomes a child of this view during construction.
     */
    private val binding: FwLivestreamPlayerViewEmojisV2Binding =
        FwLivestreamPlayerViewEmojisV2Binding.inflate(LayoutInflater.from(context), this, true)

    private fun setupEmojis(onEmojiSent: (() -> Unit)?) {
        binding.emojis.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // On each tap, the emoji goes to the view model first, and then the optional caller
        // callback runs.
        binding.emojis.adapter = EmojisAdapterV2(EMOJIS_LIST) { emoji ->
            viewModel.onSendClicked(emoji)
            onEmojiSent?.invoke()
        }
    }

    fun init(onEmojiSent: (() -> Unit)? = null, onEmojiVisible: ((Boolean) -> Unit)? = null) {
        // This is null until the view sits under a LifecycleOwner in the tree, so calling init too
        // early throws.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }
        bindDiToViewLifecycle()
        setupEmojis(onEmojiSent)
        binding.ivCloseEmoji.setOnSingleClick { hide() }
        // The collector belongs to the owner's lifecycleScope, so it is cancelled when that owner
        // is destroyed, not when this view detaches.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState
                .collect { onEmojiVisible?.invoke(it.isVisible) }
        }
        viewModel.onInitialized()
    }

    fun hide() {
        viewModel.onHide()
    }

    fun toggleVisibility() {
        viewModel.onToggleVisibility()
    }

    override fun onScopeUnBinding() {
        // Dropping the adapter releases its tap lambda, which refers to this view's view model.
        binding.emojis.adapter = null
    }

    companion object {
        /**
         * The list order is the order in which the emojis appear in the row.
         */
        private val EMOJIS_LIST = listOf(
            "❤️","\uD83D\uDC4F", "\uD83D\uDE0D", "\uD83D\uDC4B", "\uD83C\uDF89\uFE0F"
        )
    }
}
