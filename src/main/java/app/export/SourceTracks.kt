/*
 * Video and audio track indexes with their formats; the audio format may be null.
 */
package app.export

import android.media.MediaFormat

data class SourceTracks(val videoTrack: Int, val videoFormat: MediaFormat, val audioTrack: Int, val audioFormat: MediaFormat?)
