package com.zendevia.common.video

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * One subtitle cue of a WebVTT file, times in milliseconds from the start of the video.
 */
data class VttCue(
    val startTimeMs: Long,
    val endTimeMs: Long,
    val text: String,
)

sealed class VttDownloadResult {
    data class Success(val cues: List<VttCue>, val fromCache: Boolean) : VttDownloadResult()
    data class Error(val message: String) : VttDownloadResult()
}

/**
 * Downloads WebVTT subtitle files and parses them into cues. Each downloaded file is kept in
 * [cacheDir] under the video id and language, and read from there on later calls.
 */
class VttDownloader(
    private val cacheDir: File,
    private val fetch: (String) -> String = ::fetchText,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    suspend fun download(vttUrl: String, videoId: String, language: String): VttDownloadResult =
        withContext(ioDispatcher) {
            val cacheFile = File(cacheDir, "${safeName(videoId)}_${safeName(language)}.vtt")
            try {
                if (cacheFile.isFile) {
                    return@withContext VttDownloadResult.Success(parseVtt(cacheFile.readText()), fromCache = true)
                }
                val text = fetch(vttUrl)
                val cues = parseVtt(text)
                cacheDir.mkdirs()
                cacheFile.writeText(text)
                VttDownloadResult.Success(cues, fromCache = false)
            } catch (e: IOException) {
                VttDownloadResult.Error(e.message ?: e.javaClass.simpleName)
            }
        }

    private fun safeName(value: String): String = value.replace(Regex("[^A-Za-z0-9._-]"), "_")

    companion object {

        private val TIMING = Regex("""^\s*(\S+)\s+-->\s+(\S+)""")

        /**
         * Reads the cues of a WebVTT text: each block with a `start --> end` line gives a cue
         * whose text is the block's following lines joined by newlines. Blocks without a timing
         * line (header, NOTE, STYLE) and cues with unreadable times are skipped.
         */
        fun parseVtt(text: String): List<VttCue> {
            val cues = mutableListOf<VttCue>()
            val blocks = text.replace("\r\n", "\n").replace('\r', '\n').split(Regex("\n\\s*\n"))
            for (block in blocks) {
                val lines = block.lines()
                val timingIndex = lines.indexOfFirst { it.contains("-->") }
                if (timingIndex < 0) continue
                val match = TIMING.find(lines[timingIndex]) ?: continue
                val start = parseTimestamp(match.groupValues[1]) ?: continue
                val end = parseTimestamp(match.groupValues[2]) ?: continue
                val cueText = lines.drop(timingIndex + 1).joinToString("\n").trim()
                cues += VttCue(start, end, cueText)
            }
            return cues
        }

        /**
         * `hh:mm:ss.ttt` or `mm:ss.ttt` to milliseconds; null when it is not a timestamp.
         */
        fun parseTimestamp(value: String): Long? {
            val parts = value.trim().replace(',', '.').split(':')
            if (parts.size !in 2..3) return null
            val secondsPart = parts.last().split('.')
            val seconds = secondsPart[0].toLongOrNull() ?: return null
            val millis = secondsPart.getOrNull(1)?.padEnd(3, '0')?.take(3)?.toLongOrNull() ?: 0L
            val minutes = parts[parts.size - 2].toLongOrNull() ?: return null
            val hours = if (parts.size == 3) parts[0].toLongOrNull() ?: return null else 0L
            return ((hours * 60 + minutes) * 60 + seconds) * 1000 + millis
        }

        private fun fetchText(url: String): String {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 15_000
                connection.readTimeout = 15_000
                val code = connection.responseCode
                if (code !in 200..299) throw IOException("HTTP $code for $url")
                return connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }
    }
}
