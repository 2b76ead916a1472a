package app.daylist;

import android.app.Application;

/**
 * Base class of the application.
 */
public class BaseApplication extends Application {
}
