/*
 * Installs the image loader module and then TriviaGiveawayModule into the given scope, in that
 * order.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway

import com.zendevia.di.scope.DiScope
import com.zendevia.imageloading.firework.imageLoaderModule

internal object TriviaGiveawayFeatureScope : Function1<DiScope, Unit> {
    override fun invoke(scope: DiScope) {
        scope.module(imageLoaderModule)
        scope.module(TriviaGiveawayModule)
    }
}
