/*
 * Parcelable base for saved view state that keeps the parent's state, where EMPTY_STATE stands in
 * for "no parent state". The constructor that takes a state maps EMPTY_STATE to null and rejects
 * null, the parcel constructor maps a null read to EMPTY_STATE, and writeToParcel writes the field
 * as it is.
 */
package state;

import android.os.Parcel;
import android.os.Parcelable;

import creator.CreatorFactory;

public abstract class SavedStateBase implements Parcelable {
    public final Parcelable superState;
    public static final FileResponseFactory EMPTY_STATE = new FileResponseFactory();

    public SavedStateBase() {
        this.superState = null;
    }

    public SavedStateBase(final Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        this.superState = ((superState != EMPTY_STATE) ? superState : null);
    }

    public SavedStateBase(final Parcel parcel, final ClassLoader classLoader) {
        final Parcelable parcelable = parcel.readParcelable(classLoader);
        this.superState = ((parcelable != null) ? parcelable : EMPTY_STATE);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeParcelable(this.superState, flags);
    }

    public static final Creator<SavedStateBase> CREATOR = new CreatorFactory(1);
}
