/*
 * Shows a horizontally scrolling row of link buttons inside this view's first child, which must be
 * a LinearLayout, and keeps that row in step with the link state from LinkViewModel. init must be
 * called once the view has a lifecycle owner: it records how many children the row already holds,
 * then starts two collectors. The state collector clears, inserts or removes LinkItemView children
 * after those first children, tagging each with its link id, and then shows or hides the row. The
 * action collector opens URLs through the hosting activity.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.getActivity
import com.zendevia.common.openUrl
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.link.linkFeatureScope
import kotlinx.coroutines.launch

internal class LinkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs), ViewScopeComponent {

    override val view: ViewGroup = this
    override val scope: DiScope = linkFeatureScope()

    private var containerView: LinearLayout? = null
    private val viewModel: LinkViewModel by lazyViewModel()
    /**
     * Number of children the row held when init ran. Those children are never removed, and link
     * views always go at or after this index.
     */
    private var initChildCount = 0

    fun init(
        onLinkClick: (String, String) -> Unit
    ) {
        containerView = view.getChildAt(0) as? LinearLayout
        initChildCount = containerView?.childCount ?: 0
        // Throws if init runs before the view is attached to a tree that has a LifecycleOwner.
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this) ?: throw IllegalArgumentException(
            "Cannot find LifecycleOwner"
        )

        // Runs before the collectors are launched.
        bindDiToViewLifecycle()
        observeUiState(lifecycleOwner, onLinkClick)
        observeUiAction(lifecycleOwner)
    }

    private fun observeUiState(
        lifecycleOwner: LifecycleOwner,
        onLinkClick: (String, String) -> Unit
    ) {
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect {
                val containerView = this@LinkView.containerView
                // A clearing state empties the row first, so the links in the same state rebuild
                // it from scratch.
                if (it.isClear && containerView != null) {
                    clearView(containerView)
                }

                if (it.isActive) {
                    containerView
                        ?.addViewByLinks(it.links, onLinkClick)
                } else {
                    containerView
                        ?.removeViewByLinkId(it.links)
                }

                switchVisible()
            }
        }
    }

    /**
     * Each link removes only the first matching LinkItemView after the initial children. Links
     * with no matching view are ignored.
     */
    private fun LinearLayout.removeViewByLinkId(links: List<LinkItem>) {
        links.forEach { link ->
            for (index in initChildCount until this.childCount) {
                val existingView = this.getChildAt(index)
                if (existingView is LinkItemView && existingView.tag == link.id.toString()) {
                    this.removeView(existingView)
                    break
                }
            }
        }
    }

    private fun clearView(containerView: LinearLayout) {
        // For example, with 2 initial children and 5 in total, the 3 views at indices 2 to 4 are
        // removed.
        val removeCount = containerView.childCount - initChildCount
        if (initChildCount >= 0 && removeCount > 0) {
            containerView.removeViews(initChildCount, removeCount)
        }
    }

    private fun observeUiAction(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            viewModel.viewActions.collect { action ->
                when (action) {
                    is LinkAction.OpenUrl -> {
                        val url = action.url
                        val activity = getActivity()
                        // Actions with no URL, or emitted while no activity can be found, are
                        // dropped.
                        if (url != null && activity != null) {
                            activity.openUrl(url)
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the links in order with a moving insertion index, so the row follows the list order.
     * Views for links missing from the list stay in place. For example, with 1 initial child and
     * views A, C at indices 1 and 2, the links A, B, C work like this: A is found at 1, so the
     * index becomes 2. B is not found from 2 on, so it is inserted at 2 and the index becomes 3. C
     * is then found at 3.
     */
    private fun LinearLayout.addViewByLinks(
        links: List<LinkItem>,
        onLinkClick: (String, String) -> Unit
    ) {
        var indexForAdding = initChildCount

        links.forEach { link ->
            indexForAdding = this.addViewForLink(link, indexForAdding, onLinkClick)
        }
    }

    private fun LinearLayout.addViewForLink(
        link: LinkItem,
        startIndex: Int,
        onLinkClick: (String, String) -> Unit
    ): Int {
        var linkExists = false
        var nextIndex = startIndex

        // Only views at or after startIndex are searched. A matching view before it is not seen,
        // so a new view is added for that link.
        for (index in startIndex until this.childCount) {
            val existingView = this.getChildAt(index)
            if (existingView is LinkItemView &&
                existingView.tag == link.id.toString()
            ) {
                linkExists = true
                nextIndex = index + 1
                break
            }
        }

        return if (linkExists) {
            nextIndex
        } else {
            addNewLinkView(link, startIndex, onLinkClick)
        }
    }

    private fun LinearLayout.addNewLinkView(
        link: LinkItem,
        startIndex: Int,
        onLinkClick: (String, String) -> Unit
    ): Int {
        val linkItemView = LinkItemView(this.context)
        linkItemView.tag = link.id
        // The click reports the id and prompt to the caller, using empty strings for null values,
        // and then to the view model.
        linkItemView.setLink(link.id.toString(), link.prompt, link.url) { _, prompt, url ->
            onLinkClick(link.id ?: "", prompt ?: "")
            viewModel.onLinkClicked(prompt, url)
        }
        this.addView(
            linkItemView,
            startIndex,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )

        return startIndex + 1
    }

    /**
     * The row becomes GONE when none of its children is VISIBLE, and also when it has no children
     * at all.
     */
    fun switchVisible() {
        var isViewsShown = false
        val childCount = containerView?.childCount ?: 0

        for (i in 0 until childCount) {
            val childView = containerView?.getChildAt(i)
            if (childView?.visibility == View.VISIBLE) {
                isViewsShown = true
                break
            }
        }

        containerView?.visibility = if (isViewsShown) View.VISIBLE else View.GONE
    }
}
