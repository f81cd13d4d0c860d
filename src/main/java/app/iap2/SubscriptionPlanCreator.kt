/*
 * Recreates a SubscriptionPlan from three parcel strings. Only the first must be non-null, since
 * !! throws otherwise. newArray returns a null-filled array.
 */
package app.iap2

import android.os.Parcel
import android.os.Parcelable
import com.talrotia.iap.SubscriptionPlan

// 1. 定义 Parcelable.Creator
class SubscriptionPlanCreator : Parcelable.Creator<SubscriptionPlan> {
    override fun createFromParcel(parcel: Parcel): SubscriptionPlan {
        // 注意：读取顺序必须与写入顺序一致
        return SubscriptionPlan(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()
        )
    }

    override fun newArray(size: Int): Array<SubscriptionPlan?> {
        return arrayOfNulls(size)
    }
}
