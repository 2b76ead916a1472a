/*
 * Parcelable.Creator for zzne.zza: createFromParcel hands the Parcel to the zzne.zza constructor,
 * and newArray allocates an array of n null slots.
 */
package app.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzne;

public final class ZzneParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel p) {
    return new zzne.zza(p);
  }

  @Override
  public final Object[] newArray(int n) {
    return new zzne.zza[n];
  }
}
