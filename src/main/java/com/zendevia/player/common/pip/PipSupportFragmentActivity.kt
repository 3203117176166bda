/*
 * An abstract activity base that ties picture-in-picture behavior to an injected PipController. It
 * finishes itself when the SDK is not initialized or its dependency scope is not bound. Otherwise
 * it collects controller event flows, entering PiP or closing the player while started. From API
 * 26 on, onStart and onNewIntent register the active player and push PiP params built from a fixed
 * ratio, a subclass-supplied source rect and, on API 31+, an auto-enter flag. Every later callback
 * repeats the SDK and recreated-after-process-death guards, so onCreate must set that flag first.
 */
package com.zendevia.player.common.pip

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Rational

import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope

import com.zendevia.common.SdkStateHolder
import com.zendevia.di.android.ScopeAwareActivity
import com.zendevia.di.android.scopeBounded
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.internal.pip.PipController
import com.zendevia.player.common.pip.model.PipPlayer

import kotlinx.coroutines.flow.SharedFlow

abstract class PipSupportFragmentActivity : ScopeAwareActivity() {

    private val pipController: PipController by lazyInject()
    val pipObservable: PipObservable by lazyInject()
    val resumePlayerEventFlow: SharedFlow<Boolean> by lazy { pipController.resumePlayerEventFlow }

    /**
     * Set only in onCreate when the scope is unbound, so later callbacks return early instead of
     * resolving injected dependencies.
     */
    var isRecreatedAfterProcessDeath: Boolean = false
        private set

    /**
     * Captured in onStop from pipObservable for embedInstanceId; left public and writable so
     * subclasses can read or reset it.
     */
    var isInPIPModeWhenStop: Boolean = false

    abstract val embedInstanceId: String?

    abstract fun isPipEnabledForActivePlayer(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SdkStateHolder.isSdkInitialized) {
            finish()
            return
        }
        // An unbound scope is treated as recreation after process death, and the activity finishes
        // without collecting any controller events.
        if (!scopeBounded()) {
            isRecreatedAfterProcessDeath = true
            finish()
            return
        } else {
            // launchWhenStarted suspends this collector while the activity is below STARTED, so
            // PiP entry is only attempted while started.
            lifecycleScope.launchWhenStarted {
                pipController.enterPipEventFlow.collect {
                    enterPipMode()
                }
            }
            lifecycleScope.launchWhenStarted {
                pipController.closePipEventFlow.collect {
                    closePlayer()
                }
            }
        }

        // Now all PiP features are only available on API level 26 and above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        // Applied only if the controller allows PiP here, whereas onStart calls setPipParams
        // without that check.
        lifecycleScope.launchWhenStarted {
            if (pipController.isPipAllowed) {
                setPipParams()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (!SdkStateHolder.isSdkInitialized) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) return

        // Now all PiP features are only available on API level 26 and above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        // The active player must be registered before params are built, because the auto-enter
        // flag reads controller state.
        setupPip()
        setPipParams()
        // Syncs the controller with the real mode, for example when the activity returns to the
        // foreground already in PiP.
        pipController.updateIsInPipMode(isInPictureInPictureMode)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (!SdkStateHolder.isSdkInitialized) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) return

        // Now all PiP features are only available on API level 26 and above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        setupPip()
        setPipParams()
    }

    override fun onUserLeaveHint() {
        if (!SdkStateHolder.isSdkInitialized) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) return
        if (!pipController.isPipAllowed) return
        if (pipController.preventPipOnLeave) return
        // On API 31 and above neither branch matches; entry then relies on the auto-enter flag set
        // in getPipParams.
        when {
            // Enter PiP mode when the user taps the "Home" button when on >= API 24 and < API 26
            Build.VERSION.SDK_INT in Build.VERSION_CODES.N until Build.VERSION_CODES.O -> {
                enterPictureInPictureMode()
            }
            // Enter PiP mode when the user taps the "Home" button when on >= API 26 and < API 31
            Build.VERSION.SDK_INT in Build.VERSION_CODES.O until Build.VERSION_CODES.S -> {
                enterPictureInPictureMode(getPipParams())
            }
        }
        // Ensure super will be called after enterPictureInPictureMode()
        super.onUserLeaveHint()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration?,
    ) {
        if (!SdkStateHolder.isSdkInitialized) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) return
        // Reported before super so controller observers see the new mode as early as possible.
        pipController.updateIsInPipMode(isInPictureInPictureMode)
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onStop() {
        super.onStop()
        if (!SdkStateHolder.isSdkInitialized) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) return
        // Records whether this embed instance was in PiP at stop time, keyed by embedInstanceId,
        // which may be null.
        isInPIPModeWhenStop = pipObservable.isInPipMode(embedInstanceId)
    }

    override fun onDestroy() {
        // Same guards as onCreate: when the SDK is missing or the scope is unbound, the lazily
        // injected controller is never resolved.
        if (SdkStateHolder.isSdkInitialized && scopeBounded()) {
            pipController.removeActivePlayer()
        }
        super.onDestroy()
    }

    /**
     * Returns true on API 24–25 because the no-argument call has no result, the platform's result
     * on 26+, and false below 24.
     */
    internal fun enterPipMode(): Boolean {
        return when {
            Build.VERSION.SDK_INT in Build.VERSION_CODES.N until Build.VERSION_CODES.O -> {
                enterPictureInPictureMode()
                true
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                enterPictureInPictureMode(getPipParams())
            }
            else -> false
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setupPip() {
        // Pairs the instance id with the subclass's current PiP eligibility; a later call replaces
        // the active player.
        val pipPlayer = PipPlayer(embedInstanceId, isPipEnabledForActivePlayer())
        pipController.setActivePlayer(pipPlayer)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setPipParams() {
        setPictureInPictureParams(getPipParams())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getPipParams(): PictureInPictureParams {
        // The subclass fills or returns a rect for a fresh empty Rect, and the returned rect
        // becomes the transition hint.
        val sourceRectHint = setSourceRect(Rect())
        return PictureInPictureParams.Builder()
            .setAspectRatio(getRational())
            .setSourceRectHint(sourceRectHint)
            .apply {
                // On API level 31 and above, auto-enter is enabled when PiP is allowed and not prevented on leave
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    setAutoEnterEnabled(pipController.isPipAllowed && !pipController.preventPipOnLeave)
                }
            }
            .build()
    }

    // Default PiP window aspect ratio
    private fun getRational(): Rational {
        // Width 9 over height 16 gives a portrait window, about 0.56 wide per unit of height.
        return Rational(9, 16)
    }

    abstract fun setSourceRect(sourceRectHint: android.graphics.Rect): Rect

    abstract fun closePlayer()
}
