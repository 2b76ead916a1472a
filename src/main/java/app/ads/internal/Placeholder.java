/*
 * Declares an empty final class that holds no state and defines no methods.
 */
package app.ads.internal;

public final class Placeholder {
}
