/*
 * Tests VttDownloader's WebVTT parsing and its file cache. Cues carry start and end in
 * milliseconds and their lines joined with newlines. A second download for the same video and
 * language is read from files under the given folder without fetching again, and a fetch that
 * throws becomes an Error result. The fetch is passed in as a lambda, so no network is used.
 */
package com.zendevia.common.video

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.IOException

/** Plain JUnit: the downloader runs on an unconfined dispatcher, since Dispatchers.IO outside a
 * Robolectric sandbox initialises android.os.Build and breaks later Robolectric tests. */
class VttDownloaderTest {

    /**
     * Gives each test a fresh temporary directory that is deleted afterwards, so cached files from
     * one test never reach another.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Holds a header, a NOTE block that yields no cue, a cue with an hours-form time and a
     * settings suffix, and a minutes-only time. The last start, 01:02.250, is 62 250 ms.
     */
    private val vtt = "WEBVTT\n\nNOTE skipped\n\n1\n00:00:01.500 --> 00:00:03.000 align:start\nHello\nthere\n\n" +
        "01:02.250 --> 01:03.000\nBye\n"

    @Test
    fun parsesCueTimesAndMultiLineText() {
        assertEquals(
            listOf(VttCue(1500, 3000, "Hello\nthere"), VttCue(62250, 63000, "Bye")),
            VttDownloader.parseVtt(vtt),
        )
    }

    @Test
    fun secondDownloadOfTheSameVideoAndLanguageComesFromTheFileCache() = runBlocking {
        var fetches = 0
        // The fetch lambda counts its calls. Unconfined runs the work on the calling thread.
        val downloader = VttDownloader(folder.root, { fetches++; vtt }, Dispatchers.Unconfined)

        val first = downloader.download("https://h/a.vtt", "v1", "en-US") as VttDownloadResult.Success
        val second = downloader.download("https://h/a.vtt", "v1", "en-US") as VttDownloadResult.Success

        assertEquals(false, first.fromCache)
        assertEquals(true, second.fromCache)
        assertEquals(first.cues, second.cues)
        // Only one fetch happened, so the second result was read back from the cache.
        assertEquals(1, fetches)
    }

    @Test
    fun failedFetchIsAnError() = runBlocking {
        // The lambda throws IOException, which the downloader reports as an Error result.
        val result = VttDownloader(folder.root, { throw IOException("HTTP 404") }, Dispatchers.Unconfined).download("u", "v", "en")

        assertTrue(result is VttDownloadResult.Error)
    }
}
