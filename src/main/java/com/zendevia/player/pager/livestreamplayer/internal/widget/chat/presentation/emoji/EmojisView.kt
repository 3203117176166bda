/*
 * A frame layout holding a horizontal row of five fixed emoji strings, whose visibility follows
 * EmojisViewModel's uiState. init binds DI, installs the adapter, starts collecting state and then
 * calls onInitialized. A tapped emoji goes to viewModel.onSendClicked before the optional caller
 * callback. hide and toggleVisibility only forward to the view model, and the row changes when the
 * view model's state changes.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewEmojisBinding
import kotlinx.coroutines.launch

internal class EmojisView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()

    private val binding = FwLivestreamPlayerViewEmojisBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private val viewModel by lazyViewModel<EmojisViewModel>()

    companion object {
        private val EMOJIS_LIST = listOf(
            "\u2764\ufe0f",
            "\ud83d\udc4f",
            "\ud83d\ude0d",
            "\ud83d\udc4b",
            "\ud83c\udf89\ufe0f"
        )
    }

    private fun setupEmojis(onEmojiSent: (() -> Unit)?) {
        binding.emojis.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = EmojisAdapter(EMOJIS_LIST) { emoji ->
            viewModel.onSendClicked(emoji)
            onEmojiSent?.invoke()
        }
        binding.emojis.adapter = adapter
    }

    override fun onScopeUnBinding() {
        // Dropping the adapter releases its click lambda, which holds the view model and the
        // caller's callback.
        binding.emojis.adapter = null
    }

    fun init(
        onEmojiSent: (() -> Unit)? = null,
    ) {
        // ViewTreeLifecycleOwner.get searches this view and its parents, so calling init before
        // the view is in a tree that has an owner throws here.
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this) ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        setupEmojis(onEmojiSent = onEmojiSent)

        // Collection lasts until the owner's lifecycle is destroyed, and it shows or hides only
        // the RecyclerView, not this layout.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                binding.emojis.visibility = if (uiState.isVisible) {
                    VISIBLE
                } else {
                    GONE
                }
            }
        }
        viewModel.onInitialized()
    }

    fun hide() {
        viewModel.onHide()
    }

    fun toggleVisibility() {
        viewModel.onToggleVisibility()
    }
}
