/*
 * Declares a converter from Integer to ClientProto.EventType that adds no members of its own.
 */
package app.ads.internal;

public final class IntegerCodec implements Converter<Integer, ClientProto.EventType> {
}
