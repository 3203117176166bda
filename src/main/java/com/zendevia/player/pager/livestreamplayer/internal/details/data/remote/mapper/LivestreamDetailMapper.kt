/*
 * Converts a parsed detail response into the domain LivestreamDetail. map passes the scalar
 * fields, products and deals through unchanged, converts each disabled entity one to one, and runs
 * each interaction through toInteraction, which picks a domain variant by the remote subtype. Poll
 * conversion is where the helpers work together: toPollOption reads each option's count from the
 * poll's shared tally map, keyed by option text, and the poll total comes from a reserved key in
 * that same map. The class holds no state.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.mapper

import com.zendevia.common.Interaction
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model.LivestreamDetailsDisabledEntityRemoteModel
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model.LivestreamDetailsInteractionRemoteModel
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model.LivestreamDetailsPollOptionRemoteModel
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model.LivestreamDetailsRemoteModel
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetail
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetailEntity

internal class LivestreamDetailMapper {
    companion object {
        /**
         * Reserved tally key for the poll's overall vote count, read from the same map in which
         * toPollOption looks up per-option counts by option text.
         */
        private const val INTERACTION_POLL_OPTION_TOTAL = "total"
    }

    /**
     * Copies the id and type of a disabled entity with no checks or changes.
     */
    private fun toLivestreamDetailEntity(livestreamDetailsDisabledEntityRemoteModel: LivestreamDetailsDisabledEntityRemoteModel): LivestreamDetailEntity =
        LivestreamDetailEntity(
            entityId = livestreamDetailsDisabledEntityRemoteModel.entityId,
            entityType = livestreamDetailsDisabledEntityRemoteModel.entityType,
        )

    /**
     * Returns null only for the Unknown branch, which lets map drop those entries with mapNotNull.
     * Question reads isEmailRequired through a call on the remote model rather than from a field,
     * and giveaway winners are reduced to their names. For trivia, options [wrong, right, right]
     * give correctOptionIndex 1, and a question with null options gets index -1 and an empty
     * option list.
     */
    private fun toInteraction(interaction: LivestreamDetailsInteractionRemoteModel): Interaction? {
        // Missing trivia fields fall back to defaults. A missing prompt becomes "" and missing
        // options become an empty list. correctOptionIndex is -1 when options are absent or none
        // is marked correct. When several options are correct, the first one wins. A poll whose
        // tally lacks the total key reports 0 total votes.
        return when (interaction) {
            is LivestreamDetailsInteractionRemoteModel.Question -> Interaction.Question(
                id = interaction.id,
                prompt = interaction.prompt,
                isEmailRequired = interaction.isEmailRequired(),
                termsAndConditions = interaction.termsAndConditions
            )

            is LivestreamDetailsInteractionRemoteModel.Poll -> Interaction.Poll(
                id = interaction.id,
                prompt = interaction.prompt,
                options = interaction.options.map { pollOption ->
                    toPollOption(
                        pollOption = pollOption,
                        tally = interaction.tally
                    )
                },
                total = interaction.tally[INTERACTION_POLL_OPTION_TOTAL]
                    ?: 0
            )

            is LivestreamDetailsInteractionRemoteModel.Giveaway -> Interaction.Giveaway(
                id = interaction.id,
                prompt = interaction.prompt,
                giveawayCelebrationEmoji = interaction.giveawayCelebrationEmoji,
                winners = interaction.winners.map { winner -> winner.name }
            )

            is LivestreamDetailsInteractionRemoteModel.Link -> Interaction.Link(
                id = interaction.id,
                prompt = interaction.prompt,
                url = interaction.url,
            )

            is LivestreamDetailsInteractionRemoteModel.Trivia_Giveaway -> Interaction.TriviaGiveaway(
                id = interaction.id,
                prompt = interaction.prompt,
                giveawayCelebrationEmoji = interaction.giveawayCelebrationEmoji,
                winners = interaction.winners.map { winner -> winner.name },
                termsAndConditions = interaction.termsAndConditions,
                winnersCount = interaction.winnersCount,
                questions = interaction.questions.map { question ->
                    Interaction.TriviaGiveaway.TriviaGiveawayQuestion(
                        id = question.id,
                        prompt = question.prompt ?: "",
                        correctOptionIndex = question.options
                            ?.indexOfFirst { option -> option.isCorrect } ?: -1,
                        options = question.options?.map { option ->
                            Interaction.TriviaGiveaway.TriviaGiveawayQuestionOption(
                                text = option.text,
                                confetti = option.confetti,
                                isCorrect = option.isCorrect,
                            )
                        } ?: emptyList()
                    )
                }
            )

            // Unknown interaction types are skipped.
            LivestreamDetailsInteractionRemoteModel.Unknown -> null
        }
    }

    /**
     * A poll option's count is the tally entry under its own text, or 0 when that entry is absent.
     * With the tally {Yes: 3, No: 1, total: 4}, the option Yes gets 3, an option Maybe gets 0, and
     * the poll's total is 4.
     */
    private fun toPollOption(
        pollOption: LivestreamDetailsPollOptionRemoteModel,
        tally: Map<String, Int>
    ): Interaction.Poll.PollOption = Interaction.Poll.PollOption(
        text = pollOption.text,
        tally = tally[pollOption.text] ?: 0
    )

    /**
     * Keeps the order of both remote lists. Interactions can shrink: three remote interactions,
     * one of them Unknown, map to two domain interactions, while disabledEntities always keeps its
     * size.
     */
    fun map(remote: LivestreamDetailsRemoteModel): LivestreamDetail = LivestreamDetail(
        disabledEntities = remote.disabledEntities.map { disabledEntity: LivestreamDetailsDisabledEntityRemoteModel ->
            toLivestreamDetailEntity(
                livestreamDetailsDisabledEntityRemoteModel = disabledEntity
            )
        },
        interactions = remote.interactions.mapNotNull { interaction: LivestreamDetailsInteractionRemoteModel ->
            toInteraction(
                interaction = interaction
            )
        },
        products = remote.products,
        deals = remote.deals,
        chatInReplayEnabled = remote.chatInReplayEnabled,
        scheduledAt = remote.scheduledAt,
        startedAt = remote.startedAt,
        videoId = remote.videoId,
        refVideoId = remote.refVideoId,
    )
}
