/*
 * Full-screen player: getIntent packs the parent scope id, entry point, session id, start index
 * and deck flag, and the entry point chooses the DI scope built for the activity. onCreate
 * subscribes to the activity view model, whose ShowPlayer adds the pager fragment and whose Close
 * finishes. It also subscribes to the shared view model, whose load signals hide the loader.
 */
package com.zendevia.player.pager

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.di.Module
import com.zendevia.di.android.DI_PARENT_SCOPE_ID_ARG
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.loadModule
import com.zendevia.di.functions.scope
import com.zendevia.di.functions.unloadModule
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.inject
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.PlayerLaunchMode
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.installPlayerGlobalModule
import com.zendevia.player.common.pip.PipSupportFragmentActivity
import com.zendevia.player.pager.databinding.FwPlayerPagerActivityPlayerBinding
import com.zendevia.player.pager.internal.PlayerActivityViewModel
import com.zendevia.player.pager.internal.PlayerPagerFragment
import com.zendevia.player.pager.internal.display.PlayerImmersiveModeOption
import com.zendevia.player.pager.internal.display.setSystemBarMode
import com.zendevia.viewoptions.ViewOptions
import com.zendevia.viewoptions.embedInstanceModule
import kotlinx.coroutines.launch

/**
 * The full-screen player. Its scope is the one its [EntryPoint] names, built as a child of the
 * scope whose id the Intent carries; it shows the pager once the feed has loaded.
 */
class PlayerActivity : PipSupportFragmentActivity() {

    /**
     * Saved in the Intent by name and read back with valueOf, so an unknown name makes entryPoint
     * throw.
     */
    enum class EntryPoint { FEED_VIEW, STORY_BLOCK, DEEP_LINK }

    /**
     * Read from the Intent on every access; with no extra the activity acts as a deep link.
     */
    private val entryPoint: EntryPoint
        get() = EntryPoint.valueOf(intent.getStringExtra(EXTRA_ENTRY_POINT) ?: EntryPoint.DEEP_LINK.name)

    private val sessionId: String
        get() = intent.getStringExtra(EXTRA_SESSION_ID).orEmpty()

    /**
     * Built on first access from the entry point at that time; for deep links the session id
     * becomes the embed instance id and the parent scope's view options are read through
     * parentViewOptions.
     */
    override val scope: DiScope by lazy {
        when (entryPoint) {
            EntryPoint.STORY_BLOCK -> storyBlockPlayerActivityScope(this)
            EntryPoint.FEED_VIEW -> feedViewPlayerActivityScope(this, intent.getBooleanExtra(EXTRA_IS_INSIDE_DECK, false))
            EntryPoint.DEEP_LINK -> deepLinkPlayerActivityScope(this, sessionId, parentViewOptions())
        }
    }

    private val viewModel: PlayerActivityViewModel by lazyViewModel()
    private val playerSharedViewModel: PlayerSharedViewModel by lazyInject()
    private var embedModule: Module? = null
    private var binding: FwPlayerPagerActivityPlayerBinding? = null

    /**
     * Looked up in the scope on each read; null when the scope has no embedInstanceId binding.
     */
    override val embedInstanceId: String?
        get() = scope.provideOrNull(createKey("embedInstanceId", String::class.java), ParametersHolder())

    /**
     * False when no PlayerOption is bound or its enablePipMode is not true.
     */
    override fun isPipEnabledForActivePlayer(): Boolean =
        scope.provideOrNull<PlayerOption>(createKey("", PlayerOption::class.java), ParametersHolder())?.enablePipMode == true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the global module is already installed during the base
        // class's own creation.
        installPlayerGlobalModule(this)
        super.onCreate(savedInstanceState)
        // If the activity is already finishing after super.onCreate, no collectors, views or
        // events are set up.
        if (isFinishing) return
        if (entryPoint == EntryPoint.DEEP_LINK) {
            // The views that still read the main graph find this embed's options there.
            embedModule = inject<ViewOptions>().embedInstanceModule(sessionId).also { loadModule(it) }
        }
        if (entryPoint == EntryPoint.STORY_BLOCK) {
            // Opened from a story block: the position is synced with the block's player both ways.
            playerSharedViewModel.init()
            inject<PlayerOrchestrator>().reSyncRequiresOnClose()
        }
        val binding = FwPlayerPagerActivityPlayerBinding.inflate(layoutInflater).also { binding = it }
        setContentView(binding.root)
        setSystemBarMode(PlayerImmersiveModeOption.FULL_SCREEN)
        // Collectors run in lifecycleScope and stop when the activity is destroyed; ShowPlayer
        // adds the pager, Close reports and finishes.
        lifecycleScope.launch {
            viewModel.actionsFlow.collect { action ->
                when (action) {
                    is PlayerActivityViewModel.UiAction.ShowPlayer -> showPlayer(action.index)
                    PlayerActivityViewModel.UiAction.Close -> closePlayer()
                }
            }
        }
        // Either signal hides the loader, so a failed feed load does not leave it showing.
        lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                if (action == PlayerSharedViewModel.Action.HideActivityLoader || action == PlayerSharedViewModel.Action.VideoFeedLoadingFailed) {
                    binding.loader.isVisible = false
                }
            }
        }
        // Only entries into picture-in-picture are reported, with this task's id; a false value
        // does nothing.
        lifecycleScope.launch {
            viewModel.piPObservableFlow.collect { isInPip ->
                if (isInPip) viewModel.reportEnterPIPState(taskId)
            }
        }
        // Sent only on first creation, so after recreation the start index is not sent again and a
        // restored pager fragment is kept.
        if (savedInstanceState == null) {
            viewModel.onEvent(PlayerActivityViewModel.UiEvent.OnCreated(intent.getIntExtra(EXTRA_FEED_ITEM_INDEX, 0)))
        }
    }

    private fun showPlayer(index: Int) {
        // A second ShowPlayer leaves the existing pager and its index in place.
        if (supportFragmentManager.findFragmentById(R.id.container) != null) return
        // commitNow adds the fragment at once, so the check above sees it on the next call; the
        // pager's scope gets this activity's scope as its parent.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, PlayerPagerFragment.newInstance(scope.scopeId, index))
            .commitNow()
    }

    /**
     * Fills the given rect with the container's visible area in global coordinates; before the
     * view is inflated the rect comes back unchanged.
     */
    override fun setSourceRect(sourceRectHint: Rect): Rect {
        binding?.container?.getGlobalVisibleRect(sourceRectHint)
        return sourceRectHint
    }

    override fun closePlayer() {
        // Reports the close with the current PiP state and task id, then finishes.
        viewModel.reportOnPlayerActivityClosed(isInPictureInPictureMode, taskId)
        finish()
    }

    override fun onDestroy() {
        embedModule?.let { unloadModule(it) }
        super.onDestroy()
    }

    /**
     * The view options of the scope the Intent names, read through a short-lived child of it.
     */
    private fun parentViewOptions(): ViewOptions {
        // A scope with no modules, bound to the parent id only for this lookup, so ViewOptions
        // resolves from the parent or falls back to defaults.
        val probe = object : ScopeComponent {
            override val scope: DiScope = scope { }
        }
        probe.bindDi(intent.getStringExtra(DI_PARENT_SCOPE_ID_ARG))
        return try {
            probe.scope.provideOrNull(createKey("", ViewOptions::class.java), ParametersHolder()) ?: ViewOptions.Builder().build()
        } finally {
            // unbindDi runs in finally, so the probe is detached even if the lookup throws.
            probe.unbindDi()
        }
    }

    companion object {
        private const val EXTRA_SESSION_ID = "EXTRA_SESSION_ID"
        private const val EXTRA_ENTRY_POINT = "EXTRA_ENTRY_POINT"
        private const val EXTRA_FEED_ITEM_INDEX = "EXTRA_FEED_ITEM_INDEX"
        private const val EXTRA_LAUNCH_MODE = "EXTRA_LAUNCH_MODE"
        private const val EXTRA_IS_INSIDE_DECK = "EXTRA_IS_INSIDE_DECK"

        /**
         * A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, so the
         * flag is added only then.
         */
        fun getIntent(
            context: Context,
            scopeId: String,
            sessionId: String,
            entryPoint: EntryPoint,
            feedItemIndex: Int,
            launchMode: PlayerLaunchMode,
            isInsideDeck: Boolean
        ): Intent = Intent(context, PlayerActivity::class.java)
            .putExtra(DI_PARENT_SCOPE_ID_ARG, scopeId)
            .putExtra(EXTRA_SESSION_ID, sessionId)
            .putExtra(EXTRA_ENTRY_POINT, entryPoint.name)
            .putExtra(EXTRA_FEED_ITEM_INDEX, feedItemIndex)
            .putExtra(EXTRA_LAUNCH_MODE, launchMode.name)
            .putExtra(EXTRA_IS_INSIDE_DECK, isInsideDeck)
            .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    }
}
