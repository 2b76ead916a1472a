/*
 * Declares an empty class marked @InternalApi, with no members or behaviour.
 */
package app.ads.internal;

@InternalApi
public final class ConfigHolder {
}
