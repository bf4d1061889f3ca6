/*
 * Derives a bitrate cap from repeated playback samples, where AUTO means no cap. The third
 * consecutive buffering sample, or three consecutive stressed startup samples while not buffering,
 * lower the cap to viewportLimit when that is below displayed. A long stable run lifts it back to
 * AUTO. Counters and the last position persist across sample calls. pause clears them, and reset
 * also clears the cap.
 */
package com.renrelix.native_video_player;

final class LiveBitrateReserve {
    static final int AUTO = Integer.MAX_VALUE;

    private int limit = AUTO;
    private int bufferingSamples;
    private int risk;
    private int stable;
    private long previous = -1L;

    public LiveBitrateReserve() {}

    public int limit() { return limit; }

    public void pause() {
        bufferingSamples = 0;
        risk = 0;
        stable = 0;
        previous = -1L;
    }

    /**
     * Returns AUTO if the requested cap equals the current one, otherwise the requested value.
     * Either way, the stored cap becomes AUTO.
     */
    public int reset(int requestedLimit) {
        boolean sameCap = requestedLimit == limit;
        pause();
        limit = AUTO;
        return sameCap ? AUTO : requestedLimit;
    }

    /** Updates the bitrate cap from one playback sample and returns the current cap. */
    public int sample(long position, long bitrate, long loading,
               int displayed, int viewportLimit, boolean buffering) {
        boolean valid = loading >= 0L && loading < 8_000L && bitrate > 0L;
        boolean backward = previous >= 0L && position < previous;
        previous = position;
        bufferingSamples = buffering ? bufferingSamples + 1 : 0;

        boolean startupStress = position < 4_500L
                && backward
                && (valid && bitrate < displayed * 1.15);
        risk = startupStress ? risk + 1 : 0;

        if (bufferingSamples == 3 || (!buffering && risk >= 3)) {
            if (viewportLimit > 0 && viewportLimit < displayed) {
                limit = Math.min(limit, viewportLimit);
            }
            risk = 0;
            stable = 0;
            return limit;
        }

        if (limit == AUTO) return limit;

        stable = !buffering && position > 1_200L ? stable + 1 : 0;
        // At 120 stable samples the cap is always lifted. At 60 it lifts early from position 6000
        // if a valid bitrate exceeds the cap by more than 60%: a cap of 1000 needs a bitrate above
        // 1600.
        boolean promote = stable >= 120
                || (stable >= 60
                && position >= 6_000L
                && valid
                && bitrate > limit * 1.60);
        if (promote) {
            limit = AUTO;
            stable = 0;
        }
        return limit;
    }
}
