package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zendevia.common.Interaction.TriviaGiveaway.TriviaGiveawayQuestion
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewTriviaGiveawayQuestionBinding
import kotlinx.coroutines.launch

internal class TriviaGiveawayQuestionFragment : ScopeAwareFragment() {

    override val scope: DiScope = EmptyScope()

    private var _binding: FwLivestreamPlayerViewTriviaGiveawayQuestionBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView. Public methods check _binding first
     * because they may be called outside that window.
     */
    private val binding get() = _binding!!

    private val paramsHolder = ParametersHolder()

    // Resolves the view model from this fragment's scope on first access
    private val viewModelDelegate = SynchronizedLazyImpl({
        val key = createKey("", TriviaGiveawayViewModel::class.java)
        val value: Any? = scope.provideOrNull(key, paramsHolder)
        // Fails fast when this fragment's scope cannot provide the view model. The lookup uses an
        // empty qualifier.
        value ?: throw IllegalStateException("No value found for type ${TriviaGiveawayViewModel::class.java}")
    }, null)
    internal val viewModel: TriviaGiveawayViewModel get() = viewModelDelegate.value as TriviaGiveawayViewModel
    private lateinit var optionsAdapter: TriviaGiveawayQuestionOptionsAdapter
    
    // Stored question data to be applied when binding is ready
    private var question: TriviaGiveawayQuestion? = null
    
    // Invoked after the error message visibility changes so the container can recalculate its height
    private var onHeightChangeCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FwLivestreamPlayerViewTriviaGiveawayQuestionBinding
            .inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter has to exist before the stored question is replayed below, because
        // setQuestion calls optionsAdapter directly once a binding is present.
        setupRecyclerView()
        
        // Apply question if it was set before binding was ready
        question?.let { setQuestion(it) }
        
        // Observe UI state to restore selection
        viewLifecycleOwner.lifecycleScope.launch {
            // This collection runs in the view lifecycle scope, so it stops at onDestroyView and
            // never touches a released binding.
            viewModel.uiState.collect { state ->
                question?.let { q ->
                    // Find the question in the UI state
                    val uiQuestion = state.questions.find { it.id == q.id }
                    // A negative selectedIndex means no answer yet. Indexes past the option list
                    // are treated the same way, so a stale state never indexes out of range.
                    if (uiQuestion != null && uiQuestion.selectedIndex >= 0 && 
                        uiQuestion.selectedIndex < uiQuestion.options.size
                    ) {
                        val selectedOption = uiQuestion.options[uiQuestion.selectedIndex]
                        // Adapter might not be initialized yet if onViewCreated hasn't completed
                        if (::optionsAdapter.isInitialized) {
                            optionsAdapter.setSelectedOption(selectedOption.text)
                        }
                        // Hide error when answer is selected
                        hideErrorToProceed()
                    } else {
                        // Clear selection if no answer selected
                        if (::optionsAdapter.isInitialized) {
                            optionsAdapter.setSelectedOption(null)
                        }
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        val context = context ?: return
        // Uses the question's display mode when the question was set before the view was created.
        // Otherwise it falls back to SELECTION.
        val displayMode = question?.displayMode ?: TriviaGiveawayQuestion.DisplayMode.SELECTION
        optionsAdapter = TriviaGiveawayQuestionOptionsAdapter(context, displayMode) { option ->
            question?.id?.let { id ->
                viewModel.selectAnswer(id, option.text)
                // Hide error when an option is selected
                hideErrorToProceed()
            }
        }
        
        binding.optionsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = optionsAdapter
            // A selection rebinds its row in place: a cross-fade of two rows for one option crashed
            // when the list was measured again during the pager's height animation.
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            addItemDecoration(VerticalSpaceItemDecoration(8)) // 8dp spacing between items
        }
    }
    
    private fun hideErrorToProceed() {
        if (_binding != null) {
            binding.errorToProceed.visibility = View.GONE
            // Notify to recalculate height
            binding.root.post {
                onHeightChangeCallback?.invoke()
            }
        }
    }

    /**
     * Sets the question data for this fragment.
     * This method can be called before the view is created, and the data will be applied when the view is ready.
     */
    fun setQuestion(question: TriviaGiveawayQuestion) {
        this.question = question
        // Apply immediately if binding is already available
        _binding?.let {
            binding.questionPromptTitle.text = question.prompt
            optionsAdapter.setDisplayMode(question.displayMode)
            optionsAdapter.setOptions(question.options)
            
            // Set selected option if one exists
            if (question.selectedIndex >= 0 && question.selectedIndex < question.options.size) {
                val selectedOption = question.options[question.selectedIndex]
                optionsAdapter.setSelectedOption(selectedOption.text)
            } else {
                optionsAdapter.setSelectedOption(null)
            }
        }
    }
    
    /**
     * Shows the error-to-proceed message.
     */
    fun showErrorToProceed() {
        if (_binding != null) {
            binding.errorToProceed.visibility = View.VISIBLE
            // Notify to recalculate height when error message visibility changes
            binding.errorToProceed.post {
                onHeightChangeCallback?.invoke()
            }
        }
    }
    
    /**
     * Sets a callback to be called when the fragment's height changes.
     */
    fun setOnHeightChangeCallback(callback: () -> Unit) {
        onHeightChangeCallback = callback
    }
    
    /**
     * Forces the RecyclerView to recalculate its layout.
     */
    fun requestRecyclerViewLayout() {
        if (_binding != null) {
            binding.optionsRecyclerView.requestLayout()
        }
    }
    
    /**
     * Adjusts the maximum height constraint of the RecyclerView based on orientation.
     * @param isLandscape true for landscape mode, false for portrait mode
     */
    fun adjustRecyclerViewMaxHeight(isLandscape: Boolean) {
        if (_binding != null) {
            val layoutParams = binding.optionsRecyclerView.layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.let {
                // Reduce max height in landscape mode
                // Portrait: 220dp, Landscape: 160dp
                val maxHeightDp = if (isLandscape) 160 else 220
                val density = resources.displayMetrics.density
                // Converts dp to pixels, truncating. At density 2.75, 220dp gives 605px and 160dp
                // gives 440px.
                val maxHeightPx = (maxHeightDp * density).toInt()
                
                it.matchConstraintMaxHeight = maxHeightPx
                // Reassigning the params makes the view pick up the new max height. Changing the
                // field alone does not mark the view for layout.
                binding.optionsRecyclerView.layoutParams = it
                binding.optionsRecyclerView.requestLayout()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment holds no destroyed view hierarchy while it
        // outlives its view.
        _binding = null
    }

    companion object {
        fun newInstance(
            parentScopeId: String,
            question: TriviaGiveawayQuestion,
        ): TriviaGiveawayQuestionFragment {
            val fragment = TriviaGiveawayQuestionFragment()
            fragment.arguments = Bundle().apply {
                // The parent scope id is kept in the arguments Bundle, which Android restores when
                // it recreates the fragment.
                putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
            }
            // Set question here so it's available before onViewCreated
            fragment.setQuestion(question)
            return fragment
        }
    }

    class VerticalSpaceItemDecoration(private val verticalSpaceHeight: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With three items, positions 0 and 1 get bottom spacing and the last gets none.
            val position = parent.getChildAdapterPosition(view)
            val itemCount = parent.adapter?.itemCount ?: 0
            // Converts the dp spacing to pixels. 8dp at density 2.0 gives 16px.
            val spacingPx = (verticalSpaceHeight * parent.context.resources.displayMetrics.density).toInt()
            
            // Apply spacing to all items except the last one
            if (position < itemCount - 1) {
                outRect.bottom = spacingPx
            }
        }
    }
}
