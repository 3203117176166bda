package com.zendevia.player.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.common.databinding.FwPlayerCommonViewMoreBinding
import com.zendevia.utility.setOnSingleClick

internal class MoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = FwPlayerCommonViewMoreBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Overloads View.setOnClickListener with a lambda. The click is attached to the inner image,
     * not to this layout.
     */
    fun setOnClickListener(onClick: () -> Unit) {
        binding.imgMore.setOnSingleClick { onClick.invoke() }
    }
}
