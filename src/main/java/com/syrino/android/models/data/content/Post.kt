/*
 * Holds a post's fields, which only this class can set. refetchData asks the API for the post with
 * this id and copies the answer's fields into this same object before onSuccess runs. Every card
 * and screen holding the object therefore sees the new values.
 */
package com.syrino.android.models.data.content

import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import java.io.Serializable

/**
 * A post as the API answers it: type "post", "event" or "lesson". Serializable, so a screen's
 * arguments can hold it.
 */
class Post : Serializable {
    var id: Long = 0L
        private set
    var spaceId: Long = 0L
        private set
    var type: String = "post"
        private set
    var title: String = ""
        private set
    var htmlBody: String = ""
        private set
    var commentsEnabled: Boolean = true
        private set
    var creator: PersonThinData = PersonThinData()
        private set

    /**
     * The request uses the current id, and id itself is never overwritten.
     */
    fun refetchData(handler: SubscriptionHandler?, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        NetworkPresenter.getPost(handler, id, { post ->
            spaceId = post.spaceId
            // type is copied too, so a PostCard's isCourseLesson and owningSpaceTag can change
            // after a refetch.
            type = post.type
            title = post.title
            htmlBody = post.htmlBody
            commentsEnabled = post.commentsEnabled
            creator = post.creator
            onSuccess.run()
        }, onError)

}
