/*
 * Scales 16-bit PCM sample by sample for a media3 audio pipeline. Each buffer's peak picks a
 * target gain through ClearVoiceGain, and that gain is smoothed across buffers. When the processor
 * is disabled or the format is not 16-bit PCM, bytes are copied through unchanged and the gain
 * returns to 1.
 */
package com.renrelix.native_video_player;

import androidx.media3.common.C;
import androidx.media3.common.audio.BaseAudioProcessor;
import androidx.media3.common.util.UnstableApi;

import com.renrelix.native_video_player.logic.ClearVoiceGain;

import java.nio.ByteBuffer;

import util.NumberUtils;

/** Applies a smoothed gain, derived from each buffer's peak level, to 16-bit PCM audio. */
@UnstableApi
public final class ClearVoiceProcessor extends BaseAudioProcessor {
    private volatile boolean enabled;
    private float gain = 1f;

    /** Whether the processor is currently active. */
    public boolean getEnabled() { return enabled; }

    /** Enables or disables processing. The flag is volatile, so it may be toggled from any thread. */
    public void setEnabled(boolean value) { enabled = value; }

    @Override
    public AudioFormat onConfigure(AudioFormat inputAudioFormat) {
        // Returning NOT_SET makes BaseAudioProcessor report the processor as inactive until the
        // next configure, even if enabled is switched on later.
        AudioFormat format = AudioFormat.NOT_SET;
        if (enabled && inputAudioFormat.encoding == C.ENCODING_PCM_16BIT) {
            format = inputAudioFormat;
        }
        return format;
    }

    @Override
    public void onFlush() {
        gain = 1f;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        int remaining = inputBuffer.remaining();
        if (remaining <= 0) return;
        ByteBuffer output = replaceOutputBuffer(remaining);
        if (!enabled || inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            output.put(inputBuffer);
            output.flip();
            gain = 1f;
            return;
        }
        // The duplicate scans for the peak without advancing inputBuffer, whose samples the
        // scaling loop below still needs. duplicate does not copy byte order, so it is set
        // explicitly.
        ByteBuffer peekBuffer = inputBuffer.duplicate();
        peekBuffer.order(inputBuffer.order());
        int peak = 0;
        while (peekBuffer.remaining() >= 2) {
            int s = peekBuffer.getShort();
            // -32768 becomes 32768 as an int, so peak ranges from 0 to 32768 and peak / 32768f
            // stays within 0 to 1.
            if (s < 0) s = -s;
            if (s > peak) peak = s;
        }
        ClearVoiceGain policy = ClearVoiceGain.INSTANCE;
        float target = policy.target(peak / 32768f);
        gain = policy.smooth(gain, target);
        float currentGain = gain;
        while (inputBuffer.remaining() >= 2) {
            int softened = (int) (inputBuffer.getShort() * currentGain);
            // Clamping stops the short cast from wrapping. For example, 30000 at gain 1.2 gives
            // 36000 and is stored as 32767.
            output.putShort((short) NumberUtils.clamp(softened, Short.MIN_VALUE, Short.MAX_VALUE));
        }
        // A trailing odd byte is copied unscaled.
        if (inputBuffer.hasRemaining()) output.put(inputBuffer);
        output.flip();
    }
}
