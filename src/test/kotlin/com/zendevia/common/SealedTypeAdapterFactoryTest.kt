/*
 * Tests SealedTypeAdapterFactory through Gson. The factory is built from a sealed interface, a
 * fallback object and the JSON field naming the subtype. Reads pick the subclass whose name
 * matches that field ignoring case, and use the fallback object for anything else. Writes add the
 * field back so values round-trip. The last test runs the livestream factories through
 * LivestreamDetailMapper for a trivia giveaway that has neither winners nor questions.
 */
package com.zendevia.common

import com.google.gson.GsonBuilder
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.mapper.LivestreamDetailMapper
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model.LivestreamDetailsRemoteModel
import com.zendevia.player.pager.livestreamplayer.livestreamTypeAdapterFactories
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SealedTypeAdapterFactoryTest {

    sealed interface Shape {
        object Unknown : Shape
        data class Circle(val radius: Int) : Shape
        /**
         * The underscored class name lets the value TRIVIA_GIVEAWAY match it when case is ignored.
         */
        data class Trivia_Giveaway(val prompt: String) : Shape
    }

    data class Holder(val shapes: List<Shape>)

    /**
     * Registered for Shape, with Unknown as the fallback and interaction_type as the field holding
     * the subtype name.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapterFactory(SealedTypeAdapterFactory.of(Shape::class, Shape.Unknown::class, "interaction_type"))
        .create()

    @Test
    fun picksTheSubtypeNamedByTheTypeFieldIgnoringCase() {
        val json = """{"shapes":[{"interaction_type":"circle","radius":3},
            {"interaction_type":"TRIVIA_GIVEAWAY","prompt":"Q"}]}"""

        val holder = gson.fromJson(json, Holder::class.java)

        assertEquals(listOf(Shape.Circle(3), Shape.Trivia_Giveaway("Q")), holder.shapes)
    }

    @Test
    fun unknownOrMissingTypeFallsBackToTheDefaultObject() {
        // Three fallback cases: a name no subclass has, a missing type field, and a number where a
        // string is expected.
        val json = """{"shapes":[{"interaction_type":"square","side":1},{"radius":2},{"interaction_type":7}]}"""

        val shapes = gson.fromJson(json, Holder::class.java).shapes

        assertEquals(3, shapes.size)
        // assertSame shows each fallback is the single Unknown object itself.
        shapes.forEach { assertSame(Shape.Unknown, it) }
    }

    @Test
    fun writingAddsTheTypeFieldSoTheValueReadsBack() {
        val json = gson.toJson(Holder(listOf(Shape.Circle(5))))

        // The written JSON carries the type field, so reading it back gives an equal Circle.
        assertEquals(listOf(Shape.Circle(5)), gson.fromJson(json, Holder::class.java).shapes)
    }

    @Test
    fun aLivestreamTriviaGiveawayWithoutWinnersOrQuestionsReadsAsEmptyLists() {
        // Registers every factory in livestreamTypeAdapterFactories on one builder, in list order.
        val livestreamGson = livestreamTypeAdapterFactories.fold(GsonBuilder()) { b, f -> b.registerTypeAdapterFactory(f) }.create()
        val json = """{"disabled_entities":[],"chat_in_replay_enabled":false,"scheduled_at":"2024-05-01T17:55:00Z",
            "video_id":"v1","interactions":[{"interaction_type":"trivia_giveaway","id":"t1","prompt":"Win a jacket",
            "giveaway_celebration_emoji":"*","giveaway_winners_count":1}]}"""

        // The JSON has no winners or questions fields; after mapping, both are empty lists rather
        // than null.
        val details = LivestreamDetailMapper().map(livestreamGson.fromJson(json, LivestreamDetailsRemoteModel::class.java))

        val trivia = details.interactions.single() as Interaction.TriviaGiveaway
        assertEquals("Win a jacket", trivia.prompt)
        assertEquals(emptyList<String>(), trivia.winners)
        assertEquals(emptyList<Interaction.TriviaGiveaway.TriviaGiveawayQuestion>(), trivia.questions)
    }
}
