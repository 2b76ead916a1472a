/*
 * Handles a message that logs an event. When the zzk.zzme() check on the context passes, it reads
 * eventName and eventId from the map. It routes the id to one of three zzk.zzme() calls chosen by
 * the event name, and logs a warning for any other name.
 */
package app.ads.internal;

import android.content.Context;

import com.google.android.gms.ads.internal.zzk;

import java.util.Map;

import support.helpers.Helpers;

@InternalApi
public final class ScionEventLogger implements JsListener<Object> {
    public final Context context;

    public ScionEventLogger(Context context) {
        this.context = context;
    }

    @Override
    public final void handle(Object obj, Map<String, String> map) {
        if (zzk.zzme().d(this.context)) {
            String eventName = (String) map.get("eventName");
            String eventId = (String) map.get("eventId");
            int i = -1;
            // The name is matched first by hash code and then by equals, so a matching hash alone
            // selects nothing. A missing eventName throws NullPointerException here.
            int hashCode = eventName.hashCode();
            if (hashCode != 94399) {
                if (hashCode != 94401) {
                    if (hashCode == 94407 && eventName.equals("")) {
                        i = 1;
                    }
                } else if (eventName.equals("")) {
                    i = 0;
                }
            } else if (eventName.equals("")) {
                i = 2;
            }
            if (i == 0) {
                zzk.zzme().a(this.context, eventId);
            } else if (i == 1) {
                zzk.zzme().b(this.context, eventId);
            } else if (i != 2) {
                Helpers.logWarning("logScionEvent gmsg contained unsupported eventName");
            } else {
                zzk.zzme().a(this.context, "", eventId, null);
            }
        }
    }
}
