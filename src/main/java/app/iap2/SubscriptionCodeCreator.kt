/*
 * Rebuilds an EncryptedUserID from one parcel string; newArray returns a null-filled array.
 */
package app.iap2

import android.os.Parcel
import android.os.Parcelable
import com.talrotia.iap.EncryptedUserID

internal class SubscriptionCodeCreator : Parcelable.Creator<EncryptedUserID> {
    override fun createFromParcel(parcel: Parcel): EncryptedUserID {
        // The !! throws NullPointerException if the parcel holds null here.
        return EncryptedUserID(
            parcel.readString()!!
        )
    }


    override fun newArray(size: Int): Array<EncryptedUserID?> {
        return arrayOfNulls(size)
    }
}
