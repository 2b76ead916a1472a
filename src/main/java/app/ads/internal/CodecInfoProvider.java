/*
 * Lists the device's codecs straight from the static MediaCodecList API and answers capability
 * queries by fixed rules: only the "video/avc" MIME type is accepted, whatever the capabilities,
 * and secure playback always reports false.
 */
package app.ads.internal;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class CodecInfoProvider implements CodecList {
  /**
   * The accessor argument is accepted and dropped.
   */
  public CodecInfoProvider(CodecUtilAccessor unused) {
    /* Do nothing. */
  }

  @Override
  public final MediaCodecInfo getCodecInfo(int position) {
    return MediaCodecList.getCodecInfoAt(position);
  }

  @Override
  public final int getCodecCount() {
    return MediaCodecList.getCodecCount();
  }

  @Override
  public final boolean isAvcSupported(String mime, MediaCodecInfo.CodecCapabilities capabilities) {
    return "video/avc".equals(mime);
  }

  @Override
  public final boolean isSecurePlaybackSupported() {
    return false;
  }
}
