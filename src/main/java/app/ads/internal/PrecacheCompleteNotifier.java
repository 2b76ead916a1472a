/*
 * When run, packs a finished precache into a string map holding event "precacheComplete", src,
 * cachedSrc and totalDuration, then dispatches it through JsBridge.dispatchEvent to the sink as
 * "onPrecacheEvent".
 */
package app.ads.internal;

import java.util.HashMap;
import java.util.Map;

public final class PrecacheCompleteNotifier implements Runnable {
  public final JsBridge sink;
  public final String src;
  public final String cachedSrc;
  public final long totalDuration;

  public PrecacheCompleteNotifier(JsBridge sink, String src, String cachedSrc, long totalDuration) {
    this.sink = sink;
    this.src = src;
    this.cachedSrc = cachedSrc;
    this.totalDuration = totalDuration;
  }

  @Override
  public final void run() {
    Map<String, String> eventMap = new HashMap<>();
    eventMap.put("event", "precacheComplete");
    eventMap.put("src", src);
    eventMap.put("cachedSrc", cachedSrc);
    // Map values are strings, so the duration goes in as decimal text; for example, 1500 becomes
    // "1500".
    eventMap.put("totalDuration", Long.toString(totalDuration));
    JsBridge.dispatchEvent(sink, "onPrecacheEvent", eventMap);
  }
}
