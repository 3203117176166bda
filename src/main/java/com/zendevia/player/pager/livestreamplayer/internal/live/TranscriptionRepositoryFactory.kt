/*
 * Builds a live transcription repository from a DI module, resolving its data source, sync timer
 * engine and coroutine scope; the class is itself a function from ParametersHolder to repository.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.transcription.LivestreamTranscriptionDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.sync.LivestreamSyncTimerEngine
import com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.data.TranscriptionRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.domain.TranscriptionRepository
import kotlinx.coroutines.CoroutineScope

internal class TranscriptionRepositoryFactory(private val diModule: DiModule) :
    (ParametersHolder) -> TranscriptionRepository {

    /**
     * Ignores the passed parameters; only the scope lookup names a qualifier, and the other two
     * use the empty default.
     */
    override fun invoke(parametersHolder: ParametersHolder): TranscriptionRepository {
        return TranscriptionRepositoryLiveImpl(
            diModule.get<LivestreamTranscriptionDataSource>(),
            diModule.get<LivestreamSyncTimerEngine>(),
            diModule.get<CoroutineScope>("COROUTINE_SCOPE_IO_QUALIFIER"),
        )
    }
}
