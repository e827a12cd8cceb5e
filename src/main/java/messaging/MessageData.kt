/*
 * Makes a message bundle Parcelable: writing stores the Bundle, and CREATOR rebuilds the object
 * from it.
 */
package messaging

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/** A remote message as its raw bundle ("from", "google.message_id", data keys, ...); parcelled as one Bundle. */
class MessageData(@JvmField val bundle: Bundle) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeBundle(bundle)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageData> = object : Parcelable.Creator<MessageData> {
            // readBundle may return null, and the empty Bundle keeps the field non-null; the
            // class's own loader is used to read the bundle's contents.
            override fun createFromParcel(source: Parcel) =
                MessageData(source.readBundle(MessageData::class.java.classLoader) ?: Bundle())

            override fun newArray(size: Int) = arrayOfNulls<MessageData>(size)
        }
    }
}
