/*
 * Reads and writes a Long-valued flag under its key. When SharedPreferences, a Bundle or a
 * JSONObject lacks the key, it falls back to the default value given to the constructor.
 */
package app.ads.internal;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

public final class LongFlag extends Flag {
    public LongFlag(int intValue, String str, Long l) {
        super(intValue, str, l, null);
    }

    @Override
    public final Object fromPreferences(SharedPreferences sharedPreferences) {
        // defaultValue must be a Long; a null default throws on unboxing.
        return Long.valueOf(sharedPreferences.getLong(this.key, ((Long) this.defaultValue).longValue()));
    }

    @Override
    public final Object fromBundle(Bundle bundle) {
        String flagKey = String.valueOf(this.key);
        // Bundle keys are the flag key prefixed with com.google.android.gms.ads.flag. The key is
        // checked with containsKey first, so an absent key yields the default rather than
        // getLong's 0.
        if (!bundle.containsKey(flagKey.length() != 0 ? "com.google.android.gms.ads.flag.".concat(flagKey) : new String("com.google.android.gms.ads.flag."))) {
            return (Long) this.defaultValue;
        }
        String lookupKey = String.valueOf(this.key);
        return Long.valueOf(bundle.getLong(lookupKey.length() != 0 ? "com.google.android.gms.ads.flag.".concat(lookupKey) : new String("com.google.android.gms.ads.flag.")));
    }

    @Override
    public final Object fromJson(JSONObject jsonObject) {
        return Long.valueOf(jsonObject.optLong(this.key, ((Long) this.defaultValue).longValue()));
    }

    @Override
    public final void toPreferences(SharedPreferences.Editor editor, Object obj) {
        Long l = (Long) obj;
        // A null value throws on unboxing.
        editor.putLong(this.key, l.longValue());
    }
}
