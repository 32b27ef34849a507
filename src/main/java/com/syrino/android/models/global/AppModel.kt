package com.syrino.android.models.global

import com.syrino.android.models.data.content.Post

/**
 * The posts that open screens hold (the update-models list, the last-opened last), so that a post
 * saved or removed on one screen, or removed by a realtime event, is so on all of them. A post
 * detail screen adds its post when it opens and takes it off when it closes.
 */
class AppModel private constructor() {
    private val updateModels = mutableListOf<Post>()

    fun addToUpdateModelsList(post: Post) {
        updateModels += post
    }

    fun removeFromUpdateModelsList() {
        updateModels.removeLastOrNull()
    }

    fun updatePostInModels(post: Post, addIfMissing: Boolean) {
        updateModels.replaceAll { if (it.id == post.id) post else it }
        if (addIfMissing && updateModels.none { it.id == post.id }) updateModels += post
    }

    fun removePostInModels(postId: Long) {
        updateModels.removeAll { it.id == postId }
    }

    companion object {
        private val instance = AppModel()

        @JvmStatic
        fun getInstance() = instance
    }
}
