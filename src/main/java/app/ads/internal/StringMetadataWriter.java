/*
 * Writes its stored string into a Bundle under the key "rtb". Write casts its argument, so passing
 * anything other than a Bundle throws ClassCastException.
 */
package app.ads.internal;

import android.os.Bundle;

public final class StringMetadataWriter implements BundleWriter {
    public final String value;

    public StringMetadataWriter(String value) {
        this.value = value;
    }

    @Override
    public final void write(Object obj) {
        ((Bundle) obj).putString("rtb", this.value);
    }
}
