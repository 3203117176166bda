/*
 * Rejects blank usernames, trims the rest and asks the repository to save them, then maps the
 * repository's outcome onto this use case's own Result so callers can tell empty input from a
 * server failure.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase

import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository

internal class UpdateUsernameUseCase(
    private val livestreamId: String,
    private val usernameRepository: UsernameRepository,
    private val logger: LivestreamLogger,
) {

    suspend operator fun invoke(newUsername: String): Result {
        logger.i("$livestreamId - Updating username - $newUsername")
        // Whitespace-only input such as "  " is rejected here, so the repository is never called
        // for it.
        if (newUsername.isBlank()) {
            return Result.Failed.EmptyUsernameError
        }

        // Only the trimmed text is sent, so " bob " is saved as "bob".
        val trimmedUsername = newUsername.trim()

        return when (val result = usernameRepository.updateUsername(trimmedUsername)) {
            UpdateUsernameResult.Success -> {
                logger.v("$livestreamId - Username updated")
                Result.Success
            }
            is UpdateUsernameResult.Failed -> {
                logger.e("$livestreamId - Error updating username - ${result.cause}")
                // The repository's cause is passed on unchanged as the error message.
                Result.Failed.ServerError(result.cause)
            }
        }
    }

    sealed interface Result {
        object Success : Result

        sealed interface Failed : Result {
            object EmptyUsernameError : Failed
            data class ServerError(val errorMessage: String) : Failed
        }
    }
}
