/*
 * One feature a prewarm request names: its key, its composite key and its extras, as parcelled.
 */
package ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a feature's key, composite key and extras bundle across a parcel.
 */
public final class FeatureDescriptor implements Parcelable {
    public final String key;
    public final String compositeKey;
    public final Bundle extras;

    public FeatureDescriptor(String key, String compositeKey, Bundle extras) {
        this.key = key;
        this.compositeKey = compositeKey;
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written as key, compositeKey, extras, and createFromParcel must read them
        // back in that same order.
        out.writeString(key);
        out.writeString(compositeKey);
        out.writeBundle(extras);
    }

    public static final Creator<FeatureDescriptor> CREATOR = new Creator<FeatureDescriptor>() {
        @Override
        public FeatureDescriptor createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the two strings and the bundle are read
            // in the order they were written. The bundle is read with this class's loader.
            return new FeatureDescriptor(in.readString(), in.readString(), in.readBundle(FeatureDescriptor.class.getClassLoader()));
        }

        @Override
        public FeatureDescriptor[] newArray(int size) {
            return new FeatureDescriptor[size];
        }
    };
}
