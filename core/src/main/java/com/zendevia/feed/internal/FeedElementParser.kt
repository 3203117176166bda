/*
 * Turns a feed API response body into a FeedPage of Video and Livestream elements and the next
 * page token. parsePage sends each item to video or livestream by its type. Both of those build
 * products with product and subtitles with subtitles; video also builds interactions, and
 * livestream reuses video for its trailer. Every read goes through the private JsonObject helpers
 * at the end, which treat an absent key, JSON null or a value of the wrong kind as missing, so
 * most odd fields fall back to defaults. Items that are not objects, or primitives of the wrong
 * form, still throw a RuntimeException, which FeedApi.loadPage turns into a failed page.
 */
package com.zendevia.feed.internal

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zendevia.common.Interaction
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamKeyMoment
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.common.product.BusinessStore
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductImage
import com.zendevia.common.product.ProductUnit
import com.zendevia.common.product.ProductUnitOption
import com.zendevia.common.video.Badge
import com.zendevia.common.video.ExternalMediaSource
import com.zendevia.common.video.VideoSubtitle

/** One page of a feed as the feed API sends it. */
internal class FeedPage(val elements: List<FeedElement>, val nextPageToken: String?)

/**
 * Reads the feed API's JSON: `{"feed_items": [...], "next_page": {"page_token": "..."}}`, each item
 * a `"type": "video"` or `"type": "live_stream"` object. Items of an unknown type, and
 * interactions of an unknown `interaction_type`, are skipped.
 */
internal object FeedElementParser {

    /**
     * The body must be a JSON object or asJsonObject throws; a body without feed_items gives an
     * empty page.
     */
    fun parsePage(body: String): FeedPage {
        val root = JsonParser.parseString(body).asJsonObject
        // mapNotNull drops items whose type is absent or unknown, so the page can hold fewer
        // elements than feed_items.
        val elements = root.array("feed_items").mapNotNull { item ->
            val o = item.asJsonObject
            when (o.str("type")) {
                "video" -> video(o)
                "live_stream" -> livestream(o)
                else -> null
            }
        }
        // Null when next_page or its page_token is absent, null or not a primitive.
        val next = root.obj("next_page")?.str("page_token")
        return FeedPage(elements, next)
    }

    /**
     * The caption falls back to title, then to an empty string; is_vertical defaults to true while
     * requires_access_code defaults to false, and duration defaults to 0.0.
     */
    fun video(o: JsonObject): Video = Video(
        id = o.str("id").orEmpty(),
        caption = o.str("caption") ?: o.str("title").orEmpty(),
        duration = o.dbl("duration") ?: 0.0,
        playbackUrl = o.str("file_url"),
        posterUrl = o.str("thumbnail_url"),
        logo = o.str("logo"),
        shareUrl = o.str("share_url"),
        requiresAccessCode = o.bool("requires_access_code") ?: false,
        isVerticalAspectRatio = o.bool("is_vertical") ?: true,
        variant = o.str("variant"),
        products = o.array("products").map { product(it.asJsonObject) },
        videoSubtitles = subtitles(o),
        contentGenerationType = o.str("content_generation_type"),
        callToAction = o.obj("call_to_action")?.let {
            // The type, its translation and the action URL become empty strings when missing; only
            // track_url can stay null.
            CallToAction(it.str("type").orEmpty(), it.str("type_translation").orEmpty(), it.str("action_url").orEmpty(), it.str("track_url"))
        },
        interactions = o.array("interactions").mapNotNull { interaction(it.asJsonObject) },
        ctaButtonType = o.str("cta_button_type"),
        badge = o.str("badge")?.let { name -> Badge.values().firstOrNull { it.name.equals(name, ignoreCase = true) } },
        externalMedia = o.obj("external_media")?.let {
            // An absent or unmatched source becomes ExternalMediaSource.UNKNOWN, whereas an
            // unmatched badge above becomes null.
            Video.ExternalMedia(enumOr(it.str("source"), ExternalMediaSource.UNKNOWN), it.str("username"), it.str("url"))
        },
    )

    fun livestream(o: JsonObject): Livestream {
        val id = o.str("id").orEmpty()
        // One flag feeds both displayChatInReplay and replayMessagingEnabled, and it is false when
        // absent.
        val chatInReplay = o.bool("chat_in_replay_enabled") ?: false
        // Without a trailer object, a bare Video is made from the livestream id: id "ls1" gives
        // trailer id "ls1_trailer". videoId also falls back to the livestream id. Status defaults
        // to IDLE and the provider name to IVS. Payload primitives keep their string form while
        // nested values become JSON text, so {"a":1,"b":{"c":2}} maps a to "1" and b to "{"c":2}".
        return Livestream(
            id = id,
            trailer = o.obj("trailer")?.let(::video) ?: Video(id = "${id}_trailer"),
            status = enumOr(o.str("status"), LivestreamStatus.IDLE),
            providerInfo = o.obj("provider").let { provider ->
                LivestreamProviderInfo(
                    name = enumOr(provider?.str("name"), LivestreamProvider.IVS),
                    payload = provider?.obj("payload")?.let { payload ->
                        MultihostLivestreamProviderPayload(payload.entrySet().associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) })
                    },
                )
            },
            videoId = o.str("video_id") ?: id,
            caption = o.str("caption").orEmpty(),
            playbackUrl = o.str("playback_url"),
            replay = o.obj("replay")?.let { LivestreamReplay(it.str("replay_url"), it.dbl("skips_to")?.toInt()) },
            replayEnabled = o.bool("replay_enabled") ?: false,
            scheduledAtStr = o.str("scheduled_at"),
            startedAtStr = o.str("started_at"),
            isReStreamEvent = o.bool("is_restream") ?: false,
            displayChatInReplay = chatInReplay,
            replayMessagingEnabled = chatInReplay,
            announcement = o.str("announcement").orEmpty(),
            keyMoments = o.array("key_moments").mapNotNull { m ->
                val moment = m.asJsonObject
                // Key moments without a product object are dropped; a missing start_offset becomes
                // 0.0.
                moment.obj("product")?.let { LivestreamKeyMoment(moment.dbl("start_offset") ?: 0.0, product(it)) }
            },
            posterUrl = o.str("poster_url"),
            logo = o.str("logo"),
            shareUrl = o.str("share_url"),
            requiresAccessCode = o.bool("requires_access_code") ?: false,
            isVerticalAspectRatio = o.bool("is_vertical") ?: true,
            variant = o.str("variant"),
            products = o.array("products").map { product(it.asJsonObject) },
            videoSubtitles = subtitles(o),
        )
    }

    /**
     * Locale and URL default to empty strings; no subtitles array gives an empty list.
     */
    private fun subtitles(o: JsonObject) = o.array("subtitles").map {
        val s = it.asJsonObject
        VideoSubtitle(s.str("locale").orEmpty(), s.str("url").orEmpty())
    }

    /**
     * The currency string defaults to "USD" and is kept as productCurrency as it is, while prices
     * match it to CurrencyCode by name and fall back to UNKNOWN.
     */
    fun product(o: JsonObject): Product {
        val currency = o.str("currency") ?: "USD"
        val images = o.array("images").map {
            val i = it.asJsonObject
            // The position is truncated by toInt, so 2.7 becomes 2; it is null when absent.
            ProductImage(i.str("image_id").orEmpty(), i.str("image_src").orEmpty(), i.dbl("image_position")?.toInt())
        }
        // A null amount gives a null Money, so a missing original price stays null.
        fun money(amount: Double?) = amount?.let { Money(it, enumOr(currency, CurrencyCode.UNKNOWN)) }
        return Product(
            productId = o.str("product_id").orEmpty(),
            productExtId = o.str("product_ext_id"),
            productName = o.str("name"),
            productSubtitle = o.str("subtitle"),
            productCurrency = currency,
            productDescription = o.str("description"),
            productOptions = o.array("options").map { it.asString },
            productUnits = o.array("units").map {
                // A missing unit price becomes 0.0 before money is called, so money never returns
                // null here and the !! holds.
                val u = it.asJsonObject
                ProductUnit(
                    unitId = u.str("unit_id").orEmpty(),
                    unitExtId = u.str("unit_ext_id"),
                    unitName = u.str("name"),
                    unitPrice = money(u.dbl("price") ?: 0.0)!!,
                    unitOriginalPrice = money(u.dbl("original_price")),
                    unitUrl = u.str("url"),
                    unitOptions = u.array("options").map { option ->
                        val name = option.asJsonObject.str("name").orEmpty()
                        // The option's category is found from its name, with OTHER when nothing
                        // matches. The unit's image is the product image with the same image_id,
                        // or null when the unit names none or none matches.
                        ProductUnitOption(name, option.asJsonObject.str("value").orEmpty(), enumOr(name, ProductUnitOption.CATEGORY.OTHER))
                    },
                    image = images.firstOrNull { image -> image.imageId == u.str("image_id") },
                )
            },
            images = images,
            productImages = images,
            hidePrice = o.bool("hide_price"),
            defaultImage = images.firstOrNull(),
            businessStore = o.obj("business_store").let { BusinessStore(it?.str("id").orEmpty(), it?.str("name")) },
            customCTATarget = o.str("custom_cta_target"),
            customCTAUrl = o.str("custom_cta_url"),
            customCTATitle = o.str("custom_cta_title"),
            hidden = o.bool("hidden"),
        )
    }

    /** An interaction as the backend sends it (see the livestream details API); null when unknown. */
    fun interaction(o: JsonObject): Interaction? {
        // An interaction without an id gives null, and the caller's mapNotNull drops it.
        val id = o.str("id") ?: return null
        val prompt = o.str("prompt").orEmpty()
        // Entries without a name are skipped; only the two giveaway kinds use this list.
        val winners = o.array("interaction_results").mapNotNull { it.asJsonObject.str("name") }
        return when (o.str("interaction_type")) {
            "poll" -> {
                // Counts are looked up by option text: options "Yes" and "No" with tally
                // {"Yes":3,"No":1,"total":4} give 3, 1 and a total of 4, and any missing count is
                // 0.
                val tally = o.obj("tally")
                Interaction.Poll(
                    id = id,
                    prompt = prompt,
                    options = o.array("options").map {
                        val text = it.asJsonObject.str("text").orEmpty()
                        Interaction.Poll.PollOption(text = text, tally = tally?.dbl(text)?.toInt() ?: 0)
                    },
                    total = tally?.dbl("total")?.toInt() ?: 0,
                )
            }
            "question" -> Interaction.Question(
                id = id,
                prompt = prompt,
                isEmailRequired = o.str("collect_email") == "required",
                termsAndConditions = o.str("terms_and_conditions_url"),
            )
            "giveaway" -> Interaction.Giveaway(
                id = id,
                prompt = prompt,
                giveawayCelebrationEmoji = o.str("giveaway_celebration_emoji").orEmpty(),
                winners = winners,
                termsAndConditions = o.str("terms_and_conditions_url"),
                winnersCount = o.dbl("giveaway_winners_count")?.toInt() ?: 0,
            )
            "link" -> Interaction.Link(id = id, prompt = prompt, url = o.str("interactive_url"))
            "trivia_giveaway" -> Interaction.TriviaGiveaway(
                id = id,
                prompt = prompt,
                giveawayCelebrationEmoji = o.str("giveaway_celebration_emoji").orEmpty(),
                winners = winners,
                termsAndConditions = o.str("terms_and_conditions_url"),
                winnersCount = o.dbl("giveaway_winners_count")?.toInt() ?: 0,
                questions = o.array("option_sets").map { set ->
                    val q = set.asJsonObject
                    // Each option_sets entry becomes one question; is_correct defaults to false
                    // and confetti may stay null.
                    Interaction.TriviaGiveaway.TriviaGiveawayQuestion(
                        id = q.str("id").orEmpty(),
                        prompt = q.str("prompt").orEmpty(),
                        options = q.array("options").map {
                            val option = it.asJsonObject
                            Interaction.TriviaGiveaway.TriviaGiveawayQuestionOption(
                                option.str("text").orEmpty(), option.str("confetti"), option.bool("is_correct") ?: false,
                            )
                        },
                    )
                },
            )
            else -> null
        }
    }

    /**
     * The match ignores case, so "live" matches LIVE; a null or unmatched name gives the default.
     */
    private inline fun <reified E : Enum<E>> enumOr(name: String?, default: E): E =
        enumValues<E>().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: default

    /**
     * An absent key and JSON null both become null, so the helpers below treat them alike.
     */
    private fun JsonObject.value(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }
    /**
     * A non-primitive value gives null; a primitive is converted, so asDouble on a non-numeric
     * string throws.
     */
    private fun JsonObject.str(key: String): String? = value(key)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.dbl(key: String): Double? = value(key)?.takeIf { it.isJsonPrimitive }?.asDouble
    private fun JsonObject.bool(key: String): Boolean? = value(key)?.takeIf { it.isJsonPrimitive }?.asBoolean
    private fun JsonObject.obj(key: String): JsonObject? = value(key)?.takeIf { it.isJsonObject }?.asJsonObject
    /**
     * Never null: a missing or non-array value gives a new empty JsonArray.
     */
    private fun JsonObject.array(key: String): JsonArray = value(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
}
