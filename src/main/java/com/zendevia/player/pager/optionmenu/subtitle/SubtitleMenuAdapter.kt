/*
 * Shows subtitle choices as a list, with one row for each SubtitleSelectionItem passed to setData.
 * A row with an empty language shows the localized "off" label and calls onSubtitleOff. Any other
 * row shows the language's display name in the adapter's locale and passes the raw language string
 * to onLanguageSelected. A tick appears on selected rows. When an action button text color is
 * configured, both the label and the tick use it.
 */
package com.zendevia.player.pager.optionmenu.subtitle

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.player.ActionButtonOption
import com.zendevia.player.pager.R
import com.zendevia.player.pager.databinding.FwPlayerPagerDeckSubtitleSelectionItemBinding
import com.zendevia.player.pager.optionmenu.subtitle.SubtitleMenuViewModel.SubtitleSelectionItem
import java.util.Locale

internal class SubtitleMenuAdapter(
    private val locale: Locale,
    private val listener: OnSubtitleItemClickListener,
    private val actionButtonOption: ActionButtonOption?,
) : RecyclerView.Adapter<SubtitleMenuAdapter.ViewHolder>() {
    /**
     * setData replaces this list as a whole, and every bind reads from it by position.
     */
    private val items = arrayListOf<SubtitleSelectionItem>()

    private fun applyTextColor(tvSubtitleSelectionTitle: TextView) {
        // With no action button color, the title keeps the color it already has.
        actionButtonOption?.actionButton?.textColor?.let { textColor ->
            tvSubtitleSelectionTitle.setTextColor(textColor.toInt())
        }
    }

    private fun applyTickIcon(
        subtitleSelectionTick: AppCompatImageView,
        isSelected: Boolean,
    ) {
        // Visibility is set on every bind, so a recycled row does not keep a stale tick.
        subtitleSelectionTick.isVisible = isSelected
        actionButtonOption?.actionButton?.textColor?.let { textColor ->
            subtitleSelectionTick.setColorFilter(textColor.toInt())
        }
    }

    interface OnSubtitleItemClickListener {
        fun onLanguageSelected(language: String)

        fun onSubtitleOff()
    }

    fun setData(data: List<SubtitleSelectionItem>) {
        items.clear()
        items.addAll(data)
        // The whole list is redrawn because setData replaces every item at once.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = FwPlayerPagerDeckSubtitleSelectionItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(
        private val binding: FwPlayerPagerDeckSubtitleSelectionItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: SubtitleSelectionItem) = with(binding) {
            val resources = root.context.resources

            // An empty language marks the "off" row, which the view model appends as the last
            // item.
            if (item.language.isEmpty()) {
                tvSubtitleSelectionTitle.text = resources
                    .getString(R.string.fw_player_pager__btn_off)
                tvSubtitleSelectionTitle.setOnClickListener {
                    listener.onSubtitleOff()
                }
            } else {
                tvSubtitleSelectionTitle.text = languageToDisplayName(locale, item.language)
                tvSubtitleSelectionTitle.setOnClickListener {
                    listener.onLanguageSelected(item.language)
                }
            }

            tvSubtitleSelectionTitle.gravity = Gravity.START or Gravity.CENTER

            applyTextColor(tvSubtitleSelectionTitle)

            applyTickIcon(subtitleSelectionTick, item.isSelected)
        }
    }

    private fun languageToDisplayName(locale: Locale, language: String): String {
        // Only the base language is used. For example, "en-US" splits into "en", and Locale
        // lowercases it. In an English locale the label then reads "English", so regional variants
        // share one name.
        val normalizedLanguage = Locale(language.split("-").getOrNull(0).orEmpty()).toString()
        return Locale(normalizedLanguage).getDisplayLanguage(locale)
    }
}
