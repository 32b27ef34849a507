package com.syrino.android.models.data

import android.os.Parcel
import com.linkedin.android.spyglass.mentions.Mentionable

/**
 * A member offered for, or inserted as, an at-mention; the text shows the member's name.
 */
class MemberMention(val id: Long, val name: String) : Mentionable {
    override fun getTextForDisplayMode(mode: Mentionable.MentionDisplayMode) =
        if (mode == Mentionable.MentionDisplayMode.NONE) "" else name

    override fun getDeleteStyle() = Mentionable.MentionDeleteStyle.FULL_DELETE

    override fun getSuggestibleId() = id.toInt()

    override fun getSuggestiblePrimaryText() = name

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
    }
}
