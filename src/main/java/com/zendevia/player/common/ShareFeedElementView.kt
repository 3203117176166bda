/*
 * An Android view that inflates a share widget, shows or hides itself according to a visibility
 * flag scoped to an embed instance, and on click shares the feed element that is currently
 * playing. Its dependencies are looked up lazily from mainFactories using keys that carry
 * embedInstanceId, so init must run before any of them is read. Sharing runs in the view tree's
 * lifecycle scope.
 */
package com.zendevia.player.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.common.Key
import com.zendevia.di.mainFactories
import com.zendevia.di.parameter.ParametersHolder
import com.zendevia.player.common.databinding.FwPlayerCommonWidgetShareBinding
import com.zendevia.player.common.share.ShareCurrentContentUseCase
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.launch

class ShareFeedElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Reading this before init sets it throws, and every lazy lookup below reads it.
     */
    private lateinit var embedInstanceId: String

    // Resolved from the main graph, scoped to the embed instance id.
    private val isShareButtonVisible: Boolean by lazy {
        val key = Key(Boolean::class.javaObjectType, "SHARE_BUTTON_VISIBILITY_QUALIFIER", embedInstanceId)
        // If no factory is registered, the null result cannot be cast to a non-null Boolean and
        // the cast throws.
        mainFactories[key]?.build(ParametersHolder()) as Boolean
    }

    private val shareCurrentContentUseCase: ShareCurrentContentUseCase by lazy {
        val key = Key(ShareCurrentContentUseCase::class.java, "", embedInstanceId)
        mainFactories[key]?.build(ParametersHolder()) as ShareCurrentContentUseCase
    }

    // The element to share is the one the pager is playing, from the same embed instance.
    private val playerFeedElementRepository: PlayerFeedElementRepository by lazy {
        val key = Key(PlayerFeedElementRepository::class.java, "", embedInstanceId)
        mainFactories[key]?.build(ParametersHolder()) as PlayerFeedElementRepository
    }

    /**
     * Does nothing when no element is playing, or when the view has no lifecycle owner.
     */
    private val onShareAction: () -> Unit = onShare@{
        val feedElement = playerFeedElementRepository.playingFeedElement ?: return@onShare
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
        // Only an Error result shows the toast; every other result passes silently.
        if (shareCurrentContentUseCase(feedElement) is ShareCurrentContentUseCase.Result.Error) {
            Toast.makeText(
                context,
                R.string.fw_player_common__sharing_not_available,
                Toast.LENGTH_SHORT
            ).show()
        }
        }
    }

    init {
        FwPlayerCommonWidgetShareBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    }

    fun init(embedInstanceId: String) {
        this.embedInstanceId = embedInstanceId
        // This is the first read of the lazy flag. Lazy caches its value, so a later init with
        // another id keeps the first resolved values.
        this.isVisible = isShareButtonVisible
        setOnSingleClick {
            onShareAction.invoke()
        }
    }

    /**
     * Returns the same cached flag, so init must have run first.
     */
    fun isConfiguredVisible(): Boolean {
        return isShareButtonVisible
    }
}
