package com.zendevia.player.pager.sharesheet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.feed.FeedElement
import com.zendevia.di.Module
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.mainFactories
import com.zendevia.player.pager.sharesheet.internal.ShareSheetViewModel

/**
 * The main-graph binding of the legacy share sheet: its [ShareSheetViewModel] factory under
 * [embedInstanceId], built from the sheet's parameters (the FeedElement and the brand URL); the
 * share row follows the embed's SHARE_BUTTON_VISIBILITY_QUALIFIER.
 */
internal fun scopedShareActivityModule(embedInstanceId: String): Module {
    val factory = TypeFactory { params ->
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ShareSheetViewModel(
                feedElement = params.get<FeedElement>(),
                brandUrl = params.getOrNull<String>().orEmpty(),
                showShareButton = mainFactories[
                    Key(Boolean::class.javaObjectType, "SHARE_BUTTON_VISIBILITY_QUALIFIER", embedInstanceId)
                ]?.build(ParametersHolder()) as Boolean? ?: true
            ) as T
        }
    }
    return Module(mapOf(Key(ShareSheetViewModel::class.java, "", embedInstanceId) to factory))
}
