/*
 * Keeps one shared User in the companion. refresh asks NetworkPresenter for the current user and
 * replaces that shared instance with the answer, so callers must call current() again afterwards
 * instead of keeping an old reference.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter

/**
 * The signed-in user, as the API names it from the token in AppConfig. Empty until refreshed.
 */
class User private constructor() {
    var id: Long = 0L
        private set
    var firstName: String = ""
        private set
    var lastName: String = ""
        private set
    var avatarUrl: String = ""
        private set
    var channelName: String = ""
        private set

    fun toPersonThin() = PersonThinData(id, firstName, lastName, avatarUrl)

    /**
     * The instance refresh is called on keeps its old values. Only current() returns the new user,
     * and it is swapped in before onSuccess runs.
     */
    fun refresh(onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        NetworkPresenter.getCurrentUser(null, { user ->
            current = user
            onSuccess.run()
        }, onError)
    }

    companion object {
        /**
         * Starts as an empty User with id 0, so current() always has a value.
         */
        private var current = User()

        @JvmStatic
        fun current(): User = current
    }
}
