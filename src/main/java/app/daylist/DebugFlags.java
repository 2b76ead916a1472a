package app.daylist;

/**
 * The one debug switch of the app, under the two names that the code reads. Off in this build.
 */
public final class DebugFlags {
    public static final boolean DEBUG = false;
    public static final boolean enabled = DEBUG;
}
