/*
 * Registers a MoreOptionsViewHelper provider and a view scope that adds the image loader module
 * and builds MoreViewViewModel.
 */
package com.zendevia.player.common.widget.more

import com.zendevia.common.player.PlayerUiOption
import com.zendevia.di.module.module
import com.zendevia.di.scope.scope
import com.zendevia.imageloading.firework.imageLoaderModule

internal val moreFeatureModule = module {
    singleProvide {
        MoreOptionsViewHelper()
    }
}

internal val moreViewScope = scope {
    module(imageLoaderModule)
    module {
        viewModel<MoreViewViewModel> {
            // The icon is taken from the videoDetailsOption button of the provided PlayerUiOption.
            val moreIcon = provide<PlayerUiOption>().videoDetailsOption.buttonIcon
            MoreViewViewModel(
                icon = moreIcon
            )
        }
    }
}
