/*
 * Shows a single link row and forwards taps on it to a callback supplied by the caller.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewLinkItemBinding

internal class LinkItemView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

	/**
	 * Passing true attaches the inflated layout to this view right away, so its children live
	 * inside this FrameLayout.
	 */
	private val binding = FwLivestreamPlayerViewLinkItemBinding.inflate(
		LayoutInflater.from(context),
		this,
		true
	)

	fun setLink(
		id: String,
		prompt: String?,
		url: String?,
		onLinkClick: (id: String, prompt: String?, url: String?) -> Unit,
	) {
		binding.container.tag = id
		binding.prompt.text = prompt
		// Each call replaces the previous listener, so a tap reports only the id, prompt and url
		// from the latest setLink call.
		binding.container.setOnClickListener {
			onLinkClick(id, prompt, url)
		}
	}
}
