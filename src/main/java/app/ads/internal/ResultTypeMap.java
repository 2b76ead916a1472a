/*
 * Maps ProtoMessage.ProtoMethod ordinals to switch case numbers, one through seven, for lookups
 * keyed by method ordinal. Entries left at 0 match no case. Each assignment sits in its own try
 * block that catches NoSuchFieldError.
 */
package app.ads.internal;

public final class ResultTypeMap {
    public static final int[] ordinals = new int[ProtoMessage.ProtoMethod.values().length];

    static {
        try {
            ordinals[3] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[4] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[2] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[5] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[6] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[0] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[1] = 7;
        } catch (NoSuchFieldError unused) {
        }
    }
}
