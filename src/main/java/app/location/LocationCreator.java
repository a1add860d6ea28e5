/*
 * Rebuilds a LocationRequest from a parcel made of id-tagged fields: id 1 is a long, id 2 an int
 * and id 3 a boolean. Fields with any other id are skipped. Absent fields keep their defaults of
 * Long.MAX_VALUE, 0 and false. ensureAtEnd checks that reading stopped at the end that
 * validateHeader reported.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelFieldReader;

public final class LocationCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelFieldReader.validateHeader(parcel);
        int intField = 0;
        long longField = Long.MAX_VALUE;
        boolean boolField = false;
        while (parcel.dataPosition() < end) {
            int header = ParcelFieldReader.readHeader(parcel);
            int fieldId = ParcelFieldReader.fieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        ParcelFieldReader.skipField(parcel, header);
                    } else {
                        boolField = ParcelFieldReader.readBoolean(parcel, header);
                    }
                } else {
                    intField = ParcelFieldReader.readInt(parcel, header);
                }
            } else {
                longField = ParcelFieldReader.readLong(parcel, header);
            }
        }
        ParcelFieldReader.ensureAtEnd(parcel, end);
        // The constructor takes the values in the order long, int, boolean.
        return new LocationRequest(longField, intField, boolField);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new LocationRequest[size];
    }
}
