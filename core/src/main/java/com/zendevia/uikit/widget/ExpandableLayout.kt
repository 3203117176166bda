package com.zendevia.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A vertical layout whose first child is a header that is always shown; the other children show
 * only while it is expanded. A tap on the header toggles it.
 */
class ExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    var isExpanded: Boolean = true
        set(value) {
            field = value
            updateChildren()
        }

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        getChildAt(0)?.setOnClickListener { isExpanded = !isExpanded }
        updateChildren()
    }

    private fun updateChildren() {
        for (index in 1 until childCount) {
            getChildAt(index).visibility = if (isExpanded) VISIBLE else GONE
        }
    }
}
