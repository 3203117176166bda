/*
 * Supplies a PlayerLogger built with the fixed arguments Interaction and TriviaGiveaway, ignoring
 * the incoming params.
 */
package com.zendevia.player.common.widget.triviagiveaway

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.common.PlayerLogger

/**
 * Фабрика логгера
 */
internal object TriviaGiveawayLoggerFactory : (ParametersHolder) -> PlayerLogger {

    override fun invoke(params: ParametersHolder) = PlayerLogger(
        "Interaction",
        "TriviaGiveaway"
    )
}
