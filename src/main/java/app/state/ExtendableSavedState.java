/*
 * Saved view state that carries a map of named Bundles for child states beside the parent's state.
 * The parcel holds the parent's state, then the entry count, then the keys as a string array and
 * the Bundles as a typed array in the same order. The parcel constructor reads them in that order
 * and pairs keys and Bundles by index. CREATOR is a ClassLoaderCreator, so a supplied class loader
 * reaches the parent state.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    public final SimpleArrayMap<String, Bundle> childStates;

    private ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // The count sizes both arrays before they are read, so it must equal the lengths
        // writeToParcel wrote.
        int count = parcel.readInt();
        String[] keys = new String[count];
        parcel.readStringArray(keys);
        Bundle[] states = new Bundle[count];
        parcel.readTypedArray(states, Bundle.CREATOR);
        this.childStates = new SimpleArrayMap<>(count);
        for (int index = 0; index < count; index++) {
            this.childStates.put(keys[index], states[index]);
        }
    }

    public ExtendableSavedState(Parcelable parcelable) {
        super(parcelable);
        this.childStates = new SimpleArrayMap<>();
    }

    @Override // java.lang.Object
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.childStates + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        int size = this.childStates.size();
        parcel.writeInt(size);
        String[] keys = new String[size];
        Bundle[] states = new Bundle[size];
        // keyAt and valueAt at the same index keep each key aligned with its Bundle in the two
        // arrays.
        for (int index = 0; index < size; index++) {
            keys[index] = this.childStates.keyAt(index);
            states[index] = this.childStates.valueAt(index);
        }
        parcel.writeStringArray(keys);
        parcel.writeTypedArray(states, 0);
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override // android.os.Parcelable.Creator
        public ExtendableSavedState createFromParcel(Parcel parcel) {
            // With no loader given, null is passed on to the parent.
            return new ExtendableSavedState(parcel, null);
        }

        @Override // android.os.Parcelable.ClassLoaderCreator
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader);
        }

        @Override // android.os.Parcelable.Creator
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
}
