package app.daylist.core.ui;

import android.content.Context;

import java.util.Set;
import java.util.TreeSet;

/**
 * The SSIDs of the networks that mean "at work": the keys of the shared preferences
 * "autoworktime.preferences.wifi_list".
 */
public class WifiNetworkStore {
    public final Set<String> networks;

    private WifiNetworkStore(Context context) {
        networks = new TreeSet<>(context.getSharedPreferences("autoworktime.preferences.wifi_list",
                Context.MODE_PRIVATE).getAll().keySet());
    }

    /** Reads the stored choice anew, so that each caller sees the latest one. */
    public static WifiNetworkStore getInstance(Context context) {
        return new WifiNetworkStore(context);
    }

    public Set<String> getNetworks() {
        return networks;
    }
}
