/*
 * Converts an AdRequestInfo into the zzxx request parcel by copying its targeting fields and
 * adding the name of the class that called loadAd. buildRequest is static and reads only its
 * arguments and ClientSingletons, so INSTANCE carries no state. The caller is found by walking the
 * current thread's stack for a loadAd frame on one of the AdClientUtil ad classes and taking the
 * frame after it. That name is then dropped if it contains the app's package name cut to its first
 * three segments.
 */
package app.ads.internal;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.internal.ads.zzabz;
import com.google.android.gms.internal.ads.zzxx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

@InternalApi
public final class AdRequestBuilder {
    public static final AdRequestBuilder INSTANCE = new AdRequestBuilder();

    public static zzxx buildRequest(Context context, AdRequestInfo requestInfo) {
        Date birthday = requestInfo.birthday;
        // -1 marks a missing birthday, because the parcel takes a primitive long.
        long time = birthday != null ? birthday.getTime() : -1L;
        String contentUrl = requestInfo.contentUrl;
        int gender = requestInfo.gender;
        Set keywords = requestInfo.keywords;
        // An empty keyword set becomes null rather than an empty list. Otherwise a read-only copy
        // is passed, so later changes to requestInfo.keywords do not reach the parcel.
        List keywordList = !keywords.isEmpty() ? Collections.unmodifiableList(new ArrayList<>(keywords)) : null;
        boolean isTestDevice = requestInfo.isTestDevice(context);
        int childDirectedTreatment = requestInfo.childDirectedTreatment;
        Location location = requestInfo.location;
        // Only the extras bundle keyed by the AdMobAdapter class name is taken here; the whole
        // networkExtras object is passed again as a separate argument below.
        Bundle bundle = requestInfo.networkExtras.getBundle(AdMobAdapter.class.getName());
        boolean manualImpressionsEnabled = requestInfo.manualImpressionsEnabled;
        String publisherProvidedId = requestInfo.publisherProvidedId;
        SearchAdRequest searchAdRequest = requestInfo.searchAdRequest;
        zzabz searchAdRequestParcel;
        if (searchAdRequest != null) {
            searchAdRequestParcel = new zzabz(searchAdRequest);
        } else {
            searchAdRequestParcel = null;
        }
        Context applicationContext = context.getApplicationContext();
        String callerClass;
        if (applicationContext != null) {
            String packageName = applicationContext.getPackageName();
            AdClientUtil clientUtil = ClientSingletons.instance.clientUtil;
            // Stack frames run from innermost to outermost, so stackTrace[next] is the method that
            // called stackTrace[index].
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Find the class that called loadAd on one of the ad classes.
            int index = 0;
            while (true) {
                int next = index + 1;
                // The loop stops one frame short of the end because a match needs a following
                // frame. With no match, or a stack of a single frame, callerClass stays null.
                if (next >= stackTrace.length) {
                    callerClass = null;
                    break;
                }
                StackTraceElement element = stackTrace[index];
                String className = element.getClassName();
                // Both the method name and the class name are compared case-insensitively, and the
                // class must be one of six ad class names.
                if ("loadAd".equalsIgnoreCase(element.getMethodName()) && (AdClientUtil.AD_LOADER_CLASS.equalsIgnoreCase(className)
                        || AdClientUtil.AD_VIEW_CLASS.equalsIgnoreCase(className) || AdClientUtil.INTERSTITIAL_AD_CLASS.equalsIgnoreCase(className)
                        || AdClientUtil.PUBLISHER_AD_VIEW_CLASS.equalsIgnoreCase(className) || AdClientUtil.PUBLISHER_INTERSTITIAL_AD_CLASS.equalsIgnoreCase(className)
                        || AdClientUtil.SEARCH_AD_VIEW_CLASS.equalsIgnoreCase(className))) {
                    callerClass = stackTrace[next].getClassName();
                    break;
                }
                index = next;
            }
            if (packageName != null) {
                // Shorten the package name to its first three segments.
                StringTokenizer tokenizer = new StringTokenizer(packageName, ".");
                StringBuilder builder = new StringBuilder();
                // remaining counts the segments kept after the first, so at most three survive.
                // Tracing a.b.c.d: a is appended, then b with remaining 2 to 1, then c with
                // remaining 1 to 0, then the loop stops, giving a.b.c. A name with fewer segments
                // stays whole.
                int remaining = 2;
                if (tokenizer.hasMoreElements()) {
                    builder.append(tokenizer.nextToken());
                    while (true) {
                        int nextRemaining = remaining - 1;
                        if (remaining <= 0 || !tokenizer.hasMoreElements()) {
                            break;
                        }
                        builder.append(".");
                        builder.append(tokenizer.nextToken());
                        remaining = nextRemaining;
                    }
                    packageName = builder.toString();
                }
                // A caller whose class name contains that package prefix is cleared, so
                // callerClass survives only when the loadAd caller lies outside it.
                if (callerClass == null || callerClass.contains(packageName)) {
                    callerClass = null;
                }
            } else {
                callerClass = null;
            }
        } else {
            callerClass = null;
        }
        boolean designedForFamilies = requestInfo.designedForFamilies;
        int underAgeOfConsent = requestInfo.underAgeOfConsent;
        String maxAdContentRating = requestInfo.maxAdContentRating;
        // Argument order must match the zzxx constructor. The literal 8 and the null are the same
        // for every request, and the category exclusions are copied into a read-only list; unlike
        // the keywords, an empty set stays an empty list here.
        return new zzxx(8, time, bundle, gender, keywordList, isTestDevice, childDirectedTreatment, manualImpressionsEnabled, publisherProvidedId, searchAdRequestParcel, location, contentUrl, requestInfo.networkExtras, requestInfo.customTargeting,
                Collections.unmodifiableList(new ArrayList<>(requestInfo.categoryExclusions)), requestInfo.requestAgent, callerClass, designedForFamilies, null, underAgeOfConsent, maxAdContentRating);
    }
}
