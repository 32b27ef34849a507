/*
 * Holds the signed-in user's community: its id, its channel name and a theme whose link colour
 * comes from a hex string. current() returns a shared instance that starts empty. refresh fetches
 * the community through NetworkPresenter and, on success, replaces that shared instance before
 * calling onSuccess.
 */
package com.syrino.android.models.data

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter

/**
 * The community the signed-in user is in, loaded from the API. Empty until refreshed.
 */
class Community private constructor() {
    var id: Long = 0L
        private set
    var channelName: String = ""
        private set
    var theme: Theme = Theme()
        private set

    class Theme {
        @SerializedName("linkColor")
        private var linkColorHex: String = "#2F6FDE"

        /**
         * The colour is parsed on every read, and Color.parseColor throws IllegalArgumentException
         * for a string it cannot parse.
         */
        val linkColor: Int
            get() = Color.parseColor(linkColorHex)
    }

    fun refresh(onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        NetworkPresenter.getCommunity(null, { community ->
            current = community
            onSuccess.run()
        }, onError)
    }

    companion object {
        private var current = Community()

        @JvmStatic
        fun current(): Community = current
    }
}
