package com.mivovel.pedkeeper.dataresponse

import android.os.Parcel
import android.os.Parcelable

/**
 * The signed-in user as the sign-in service gives it, handed to the register form as a Parcelable.
 */
data class ResponseLoginData(
    var id: String? = "",
    var email: String? = "",
    var name: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(email)
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ResponseLoginData> {
        override fun createFromParcel(parcel: Parcel) = ResponseLoginData(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ResponseLoginData>(size)
    }
}
