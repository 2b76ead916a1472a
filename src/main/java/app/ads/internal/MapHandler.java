/*
 * Defines a callback that takes a map of string keys to string values.
 */
package app.ads.internal;

import java.util.Map;

public interface MapHandler {
    void handle(Map<String, String> map);
}
