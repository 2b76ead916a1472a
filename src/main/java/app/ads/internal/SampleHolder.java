/*
 * Plain mutable holder for one sample's track type, time, duration and Format, with no checks on
 * the values.
 */
package app.ads.internal;

public final class SampleHolder {
  public int trackType;
  public long timeUs;
  public long durationUs;
  public Format format;
}
