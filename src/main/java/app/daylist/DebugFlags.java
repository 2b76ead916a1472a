package app.daylist;

/**
 * The one debug switch of the app. Off in this build.
 */
public final class DebugFlags {
    public static final boolean DEBUG = false;
}
