/*
 * Feeds the player pager's option menu list from a list of OptionMenuSelectionItem and a screen
 * type, both supplied together through setData. The stored screen type picks one row layout for
 * the whole list. onCreateViewHolder maps that layout id to a menu holder or a subtitle holder,
 * and each holder renders only the item types it knows. The holders are inner classes, so they
 * share the adapter's listener, its locale, the optional action button color and the lazily
 * resolved SubtitleHelper. Clicks go only to the listener and never change items, so ticks and
 * labels change only when setData is called with new items.
 */
package com.zendevia.player.pager.optionmenu

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.player.ActionButtonOption
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.R
import com.zendevia.player.pager.databinding.FwPlayerPagerMenuSelectionItemBinding
import com.zendevia.player.pager.databinding.FwPlayerPagerSubtitleSelectionItemBinding
import com.zendevia.player.pager.optionmenu.internal.MoreOptionsType
import com.zendevia.player.pager.optionmenu.internal.OptionMenuScreenType
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSelectionItem
import com.zendevia.utility.setOnSingleClick
import java.util.Locale

/**
 * locale sets the language in which subtitle language names are shown; a null actionButtonOption
 * leaves every row in its layout colors.
 */
internal class OptionMenuAdapter(
    private val locale: Locale,
    private val onMoreOptionItemClickListener: OnMoreOptionItemClickListener,
    private val actionButtonOption: ActionButtonOption?,
) : RecyclerView.Adapter<OptionMenuAdapter.ViewHolder>() {

    /**
     * Owned by the adapter and replaced as a whole in setData, never changed in place.
     */
    private val items: MutableList<OptionMenuSelectionItem> = mutableListOf()
    /**
     * Stays MENUS until setData is first called, so rows get the menu layout by default.
     */
    private var optionMenuScreenType: OptionMenuScreenType = OptionMenuScreenType.MENUS

    // Resolved lazily from the global DI scope on first use
    private val subtitleHelper: SubtitleHelper by ParametersHolder().let { paramsHolder ->
        SynchronizedLazyImpl<SubtitleHelper>({
            // The first read happens only when a LIVE_CAPTION_OPTION row is bound, and it throws
            // IllegalStateException if the scope provides no SubtitleHelper.
            GlobalDiScope.provide(createKey("", SubtitleHelper::class.java), paramsHolder)
                ?: throw IllegalStateException("No value found for type ${SubtitleHelper::class.java}")
        })
    }

    /**
     * The adapter reports choices through these callbacks and leaves any change to the list to the
     * caller.
     */
    interface OnMoreOptionItemClickListener {
        fun onSubtitleOff()
        fun onSubtitleChangeLanguage(language: String)
        fun onLiveCaptionOptionChanged(isVisible: Boolean)
        fun onShareItemClick()
    }

    /**
     * Gives the title, plus the result text and the arrow when they are passed, the action
     * button's text color; if any link in that chain is null, the views keep whatever color they
     * already had.
     */
    private fun setButtonStyle(
        tvTitle: TextView,
        tvResult: AppCompatTextView? = null,
        ivArrowRight: AppCompatImageView? = null,
    ) {
        actionButtonOption?.actionButton?.textColor?.toInt()?.let { textColor ->
            tvTitle.setTextColor(textColor)
            tvResult?.setTextColor(textColor)
            ivArrowRight?.setColorFilter(textColor)
        }
    }

    private fun setButtonBackground(
        tickIcon: AppCompatImageView,
        isEnable: Boolean,
    ) {
        // GONE takes the tick out of the layout when the row is not selected, instead of leaving
        // an empty gap.
        tickIcon.visibility = if (isEnable) View.VISIBLE else View.GONE
        actionButtonOption?.actionButton?.textColor?.toInt()
            ?.let { tickIcon.setColorFilter(it) }
    }

    /**
     * Keeps only the part before the first hyphen: "en-US" becomes "en", then Locale("en") is
     * shown in the given locale, giving "English" for an English locale. A null language yields
     * "".
     */
    private fun languageToDisplayName(locale: Locale, language: String?): String =
        language?.split("-")?.let { splitLang ->
            val languageCode = splitLang.getOrNull(0) ?: ""
            val languageLocale = Locale(languageCode).toString()
            Locale(languageLocale).getDisplayLanguage(locale)
        } ?: ""

    /**
     * A full refresh is needed because a new screen type changes the view type of every position,
     * not just of changed rows.
     */
    fun setData(data: List<OptionMenuSelectionItem>, optionMenuScreenType: OptionMenuScreenType) {
        items.clear()
        items.addAll(data)
        this.optionMenuScreenType = optionMenuScreenType
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.fw_player_pager__menu_selection_item -> {
                val binding =
                    FwPlayerPagerMenuSelectionItemBinding.inflate(inflater, parent, false)
                MenuSelectionViewHolder(binding)
            }

            R.layout.fw_player_pager__subtitle_selection_item -> {
                val binding =
                    FwPlayerPagerSubtitleSelectionItemBinding.inflate(inflater, parent, false)
                SubtitleSelectionViewHolder(binding)
            }

            else -> {
                // Only the two layout ids returned by getItemViewType can reach this point.
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }

    /**
     * Every position gets the same type, because the choice depends only on the screen type.
     */
    override fun getItemViewType(position: Int): Int = when (optionMenuScreenType) {
        OptionMenuScreenType.MENUS -> R.layout.fw_player_pager__menu_selection_item
        OptionMenuScreenType.SUBTITLE_DETAILS -> R.layout.fw_player_pager__subtitle_selection_item
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // itemCount is passed as size so that holders can lay out rows by list length.
        holder.bind(items[position], position, itemCount)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    abstract class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: OptionMenuSelectionItem, position: Int, size: Int)
    }

    inner class MenuSelectionViewHolder(
        private val binding: FwPlayerPagerMenuSelectionItemBinding,
    ) : ViewHolder(binding.root) {

        /**
         * Only SHARE is drawn here; other types leave a recycled view showing its earlier content.
         */
        override fun bind(item: OptionMenuSelectionItem, position: Int, size: Int) {
            val context = binding.root.context
            val resources = context.resources
            when (item.type) {
                MoreOptionsType.SHARE -> {
                    binding.tvOptionMenuSelectionTitle.text =
                        resources.getString(R.string.fw_player_pager__btn_share)
                    binding.ivArrowRight.isVisible = false
                    binding.tvOptionMenuSelectionResult.isVisible = false
                    setButtonStyle(binding.tvOptionMenuSelectionTitle)
                    // A lone share row is centered, while in a longer list it lines up at the
                    // start with the other rows.
                    if (itemCount > 1) {
                        binding.tvOptionMenuSelectionTitle.textAlignment =
                            View.TEXT_ALIGNMENT_TEXT_START
                    } else {
                        binding.tvOptionMenuSelectionTitle.textAlignment =
                            View.TEXT_ALIGNMENT_CENTER
                    }
                    binding.root.setOnSingleClick {
                        onMoreOptionItemClickListener.onShareItemClick()
                    }
                }

                else -> {
                    //do nothing
                }
            }
        }
    }

    inner class SubtitleSelectionViewHolder(
        private val binding: FwPlayerPagerSubtitleSelectionItemBinding,
    ) : ViewHolder(binding.root) {

        /**
         * Each branch sets its own text, click target, gravity and tick, so a recycled view
         * carries nothing over from its earlier item.
         */
        override fun bind(item: OptionMenuSelectionItem, position: Int, size: Int) {
            val context = binding.root.context
            val resources = context.resources
            when (item.type) {
                MoreOptionsType.OFF -> {
                    binding.tvSubtitleSelectionTitle.text =
                        resources.getString(R.string.fw_player_pager__btn_off)
                    // Setting the listener again on each bind replaces the one left by a recycled
                    // row.
                    binding.tvSubtitleSelectionTitle.setOnClickListener {
                        onMoreOptionItemClickListener.onSubtitleOff()
                    }
                    binding.tvSubtitleSelectionTitle.gravity =
                        Gravity.START or Gravity.CENTER_VERTICAL
                    setButtonStyle(binding.tvSubtitleSelectionTitle)
                    setButtonBackground(binding.subtitleSelectionTick, item.isSelected)
                }

                MoreOptionsType.LANGUAGE -> {

                    val displayLanguage = languageToDisplayName(locale, item.language)

                    binding.tvSubtitleSelectionTitle.text = displayLanguage

                    binding.tvSubtitleSelectionTitle.setOnClickListener {
                        // The lambda captures this item, so the callback receives the raw language
                        // string rather than the display name.
                        onMoreOptionItemClickListener.onSubtitleChangeLanguage(item.language)
                    }

                    binding.tvSubtitleSelectionTitle.gravity =
                        Gravity.START or Gravity.CENTER_VERTICAL
                    setButtonStyle(binding.tvSubtitleSelectionTitle)

                    setButtonBackground(binding.subtitleSelectionTick, item.isSelected)
                }

                MoreOptionsType.LIVE_CAPTION_OPTION -> {
                    // The label names the action a tap will take: while subtitles are on it reads
                    // "off".
                    if (subtitleHelper.isSubtitleOn()) {
                        binding.tvSubtitleSelectionTitle.text =
                            resources.getString(R.string.fw_player_pager__btn_off)
                    } else {
                        binding.tvSubtitleSelectionTitle.text =
                            resources.getString(R.string.fw_player_pager__btn_on)
                    }

                    binding.tvSubtitleSelectionTitle.setOnClickListener {
                        // The state is read when the tap happens, not when the row was bound, and
                        // its inverse is sent, so the request stays right even if the label is
                        // stale.
                        onMoreOptionItemClickListener.onLiveCaptionOptionChanged(
                            !subtitleHelper.isSubtitleOn(),
                        )
                    }
                    binding.tvSubtitleSelectionTitle.gravity = Gravity.CENTER
                    setButtonStyle(binding.tvSubtitleSelectionTitle)
                    // Passing false always hides the tick, because this row is a toggle rather
                    // than a selectable choice.
                    setButtonBackground(binding.subtitleSelectionTick, false)
                }

                else -> {
                    //do nothing
                }
            }
        }
    }
}
