/*
 * Builds a new PlayerPagerFragmentPresenter per call, taking its PlayerPagerFragmentView from the
 * supplied holder, so callers must put that view into the holder before resolving.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.pager.internal.PlayerPagerFragmentPresenter
import com.zendevia.player.pager.internal.PlayerPagerFragmentView

internal object PlayerPagerFragmentPresenterProvider : (ParametersHolder) -> PlayerPagerFragmentPresenter {
    override fun invoke(holder: ParametersHolder): PlayerPagerFragmentPresenter {
        return PlayerPagerFragmentPresenter(playerPagerFragmentView = holder.get<PlayerPagerFragmentView>())
    }
}
