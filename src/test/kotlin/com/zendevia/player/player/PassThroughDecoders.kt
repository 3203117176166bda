package com.zendevia.player.player

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.util.MimeTypes
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Registers an H.264 decoder with Robolectric that copies its input to its output, so ExoPlayer
 * finds a codec and its video renderer really consumes the samples of the file. No audio decoder
 * is registered: ExoPlayer then leaves audio tracks out and keeps time with its own clock.
 */
object PassThroughDecoders {
    private const val AVC_DECODER = "test.decoder.avc"
    private const val BUFFER_SIZE = 100_000

    fun register() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MimeTypes.VIDEO_H264) }
        val profileLevels = intArrayOf(
            CodecProfileLevel.AVCProfileBaseline,
            CodecProfileLevel.AVCProfileConstrainedBaseline,
            CodecProfileLevel.AVCProfileMain,
            CodecProfileLevel.AVCProfileHigh,
        ).map { avcProfile ->
            CodecProfileLevel().apply {
                profile = avcProfile
                level = CodecProfileLevel.AVCLevel52
            }
        }
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(format)
            .setIsEncoder(false)
            .setProfileLevels(profileLevels.toTypedArray())
            .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build()
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(AVC_DECODER).setCapabilities(capabilities).build()
        )
        ShadowMediaCodec.addDecoder(
            AVC_DECODER,
            ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE) { input, output -> output.put(input) },
        )
        MediaCodecUtil.clearDecoderInfoCache()
    }

    fun clear() {
        ShadowMediaCodec.clearCodecs()
        ShadowMediaCodecList.reset()
        MediaCodecUtil.clearDecoderInfoCache()
    }
}
