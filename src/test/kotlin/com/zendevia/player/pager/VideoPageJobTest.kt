/*
 * Checks the links of the video page: the CTA button, the secondary CTA of an item with products,
 * the social source link with the made-with-AI label, and a question the server refuses. A CTA
 * listener installed in init records each VideoCtaInfo in ctaClicks and returns hostHandlesCta.
 * The tests read the effect of that flag through openedLinks, which drains the ACTION_VIEW intents
 * started since its last call. The listeners live in shared singletons, so forgetListeners sets
 * them back to null after each test.
 */
package com.zendevia.player.pager

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zendevia.analyticsevents.cta.CtaButtonClickAnalyticsEvent
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.player.common.social.Social
import com.zendevia.player.common.social.SocialLinkInfo
import com.zendevia.player.common.social.SocialSingletons
import com.zendevia.player.common.video.VideoCtaInfo
import com.zendevia.player.common.video.VideoSingletons
import com.zendevia.storage.KeyValueStorage
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The links and labels of the video page (V2, and V1 where it has them), from the start. */
@RunWith(RobolectricTestRunner::class)
class VideoPageJobTest {

    /**
     * Filled by the CTA listener with one entry per click; tests count clicks by its size.
     */
    private val ctaClicks = mutableListOf<VideoCtaInfo>()
    /**
     * Returned by the CTA listener. True means the host handles the click, and the test then
     * expects no link to be opened.
     */
    private var hostHandlesCta = false

    private fun options(version: VideoPlayerVersion = VideoPlayerVersion.V2) =
        ViewOptions.Builder().playerOption(PlayerOption(autoPlayOnComplete = false, videoPlayerVersion = version)).build()

    private fun PlayerStart.view(id: Int): View? = page?.view?.findViewById(id)
    private fun PlayerStart.shown(id: Int) = view(id)?.isShown == true
    /**
     * generateSequence stops at the first null nextStartedActivity, so each call empties the
     * queue. A second call in the same test sees only intents started after the first one. Intents
     * other than ACTION_VIEW are dropped.
     */
    private fun openedLinks(): List<String> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .filter { it.action == Intent.ACTION_VIEW }.map { it.dataString.orEmpty() }.toList()

    init {
        // Set in init, so the listener is in place before any PlayerStart opens a page.
        VideoSingletons.video.setOnVideoCtaClickListener { ctaClicks += it; hostHandlesCta }
    }

    @After
    fun forgetListeners() {
        VideoSingletons.video.setOnVideoCtaClickListener(null)
        SocialSingletons.social.setOnVideoSocialLinkClickListener(null)
    }

    /**
     * Shared by the V1 and V2 tests. The visible button is the first child of the cta_button
     * group.
     */
    private fun ctaOpensItsLinkAndTellsTheHost(version: VideoPlayerVersion) = PlayerStart(options(version)).use { start ->
        start.open(0) // v_intro: "Visit the site"
        val button = { (start.view(R.id.cta_button) as ViewGroup).getChildAt(0) as TextView }
        assertTrue(start.runUntil { button().isShown && button().text == "Visit the site" })
        button().performClick()
        assertTrue(start.runUntil { ctaClicks.isNotEmpty() })
        // single fails if the click reached the listener more than once.
        assertEquals("v_intro" to "https://shop.example.com/welcome", ctaClicks.single().let { it.videoId to it.actionUrl })
        assertEquals(listOf("https://shop.example.com/welcome"), openedLinks())
        // the newer page also tracks the click with the CTA's track URL (the older one hands its button no tracking handler)
        val tracked = { start.server.tracking.all.any { it.body.contains("CtaClicked") && it.body.contains("\"track_url\":\"https://shop.example.com/track/welcome\"") } }
        if (version == VideoPlayerVersion.V2) assertTrue(start.runUntil(condition = tracked))

        // a host that handles the click itself keeps the player from opening the link
        hostHandlesCta = true
        button().performClick()
        assertTrue(start.runUntil { ctaClicks.size == 2 })
        // The earlier openedLinks call already drained the queue, so an empty list here means this
        // second click started no view intent.
        assertEquals(emptyList<String>(), openedLinks())
    }

    @Test
    fun theCtaOpensItsLinkAndTellsTheHost() = ctaOpensItsLinkAndTellsTheHost(VideoPlayerVersion.V2)

    @Test
    fun theCtaOpensItsLinkAndTellsTheHostOnTheOlderPage() = ctaOpensItsLinkAndTellsTheHost(VideoPlayerVersion.V1)

    @Test
    fun theSecondaryCtaOfAnItemWithProductsOpensItsLinkAndTellsTheHost() = PlayerStart(options()).use { start ->
        start.open(2) // v_recipe: a CTA and a product
        assertTrue(start.runUntil { start.shown(R.id.secondaryCta) })
        assertEquals("Shop now", (start.view(R.id.ctaText) as TextView).text.toString())
        start.view(R.id.cta_container)!!.performClick()
        assertTrue(start.runUntil { ctaClicks.isNotEmpty() })
        assertEquals("https://shop.example.com/pasta", ctaClicks.single().actionUrl)
        assertEquals(listOf("https://shop.example.com/pasta"), openedLinks())
        // The host also hears a CtaButtonClickAnalyticsEvent carrying the same URL.
        assertTrue(start.hostEvents.any { it is CtaButtonClickAnalyticsEvent && it.destinationUrl == "https://shop.example.com/pasta" })
        // with products the page shows one CTA: the primary button stays hidden
        assertFalse((start.view(R.id.cta_button) as ViewGroup).getChildAt(0).isShown)
    }

    @Test
    fun aRepostedGeneratedItemShowsItsSourceLinkAndTheMadeWithAiLabel() = PlayerStart(options(), "social_playlist").use { start ->
        start.open(0) // v_social: from TikTok, "aigc"
        assertTrue(start.runUntil { start.shown(R.id.sponsor_link_container) })
        assertEquals("@demo_creator", (start.view(R.id.sponsor_link) as TextView).text.toString())
        assertTrue(start.shown(R.id.tv_made_with_ai))
        val told = mutableListOf<SocialLinkInfo>()
        SocialSingletons.social.setOnVideoSocialLinkClickListener(object : Social.OnVideoSocialLinkClickListener {
            // Returning false leaves opening the link to the player, which the next asserts check.
            override fun onVideoSocialLinkClick(info: SocialLinkInfo): Boolean = false.also { told += info }
        })
        start.view(R.id.sponsor_link_container)!!.performClick()
        assertEquals(listOf("https://www.tiktok.com/@demo_creator/video/1"), told.map { it.url })
        assertEquals(listOf("https://www.tiktok.com/@demo_creator/video/1"), openedLinks())

        // items not so marked show neither
        PlayerStart(options()).use { other ->
            other.open(0)
            // The second start uses the default playlist, whose item 0 has neither the label nor
            // the link.
            assertFalse(other.shown(R.id.tv_made_with_ai))
            assertFalse(other.shown(R.id.sponsor_link_container))
        }
    }

    @Test
    fun aQuestionTheServerRefusesReachesTheErrorState() {
        // this install's guest already answered on the server (the stand-in then answers 422)
        KeyValueStorage(RuntimeEnvironment.getApplication()).setValue("DEVICE_ID", "guest-who-answered")
        PlayerStart(options()).use { start ->
            (URL("${start.server.baseUrl}/api/interactions/question_visit/submit_response").openConnection() as HttpURLConnection).run {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Authorization", "Bearer test")
                outputStream.write("""{"guest_id": "guest-who-answered", "value": "Earlier"}""".toByteArray())
                // The direct post must succeed; otherwise the guest would not count as having
                // answered.
                assertEquals(200, responseCode)
            }
            start.open(1)
            assertTrue(start.runUntil { start.shown(R.id.questionView) || start.shown(R.id.question_mini_view) })
            if (!start.shown(R.id.questionView)) start.view(R.id.question_mini_view)!!.performClick()
            assertTrue(start.runUntil { start.shown(R.id.questionView) })
            (start.view(R.id.answer) as EditText).setText("Boats")
            val submit = start.view(R.id.submit)!!
            assertTrue(start.runUntil { submit.isEnabled })
            submit.performClick()
            start.run(200)
            if (!start.shown(R.id.error)) submit.performClick()
            assertTrue(start.runUntil { start.shown(R.id.error) && (start.view(R.id.error) as TextView).text.isNotEmpty() })
            // The error state takes the place of the send state.
            assertFalse(start.shown(R.id.send))
        }
    }
}
