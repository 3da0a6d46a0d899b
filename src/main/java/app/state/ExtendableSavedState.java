/*
 * Saved view state that carries the parent's saved state plus a map from string keys to Bundles
 * through a Parcel. writeToParcel writes the super state, the entry count, the keys and then the
 * Bundles. The private constructor reads them back in that order and pairs keys[i] with
 * bundles[i]. CREATOR is the only way to build one.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

import app.util2.BroadcastUtil;

public class ExtendableSavedState extends AbsSavedState {

    public final SimpleArrayMap<String, Bundle> states;

    private ExtendableSavedState(Parcel source, ClassLoader classLoader) {
        super(source, classLoader);

        // The count comes first because readStringArray and readTypedArray fill arrays that must
        // already have the written length; a count of 0 gives an empty map.
        int size = source.readInt();

        String[] items = new String[size];
        source.readStringArray(items);

        Bundle[] bundles = new Bundle[size];
        source.readTypedArray(bundles, Bundle.CREATOR);

        states = new SimpleArrayMap<>(size);

        for (int i = 0; i < size; i++)
            states.put(items[i], bundles[i]);
    }

    @Override
    public String toString() {
        StringBuilder sb = BroadcastUtil.newStringBuilder("ExtendableSavedState{").append(Integer.toHexString(System.identityHashCode(this))).append(" states=").append(states).append("}");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(getSuperState(), flags);
        int size = states.size();
        parcel.writeInt(size);
        String[] items = new String[size];
        Bundle[] bundles = new Bundle[size];
        // keyAt and valueAt use the same index, so the two arrays stay paired for the reader.
        for (int i = 0; i < size; i++) {
            items[i] = states.keyAt(i);
            bundles[i] = states.valueAt(i);
        }
        parcel.writeStringArray(items);
        parcel.writeTypedArray(bundles, 0);
    }

    public static final Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel) {
            // Without a class loader, null is passed on to AbsSavedState for reading the super
            // state.
            return new ExtendableSavedState(parcel, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
}
