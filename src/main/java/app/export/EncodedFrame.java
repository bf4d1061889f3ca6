/*
 * Pairs one encoded sample's bytes with the MediaCodec metadata that describes them.
 */
package app.export;

import android.media.MediaCodec;

public final class EncodedFrame {
  public final byte[] data;
  public final MediaCodec.BufferInfo info;

  public EncodedFrame(byte[] data, MediaCodec.BufferInfo info) {
    this.data = data;
    this.info = info;
  }
}
