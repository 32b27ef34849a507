package com.syrino.android.models.json.data

/**
 * A stored file: an uploaded attachment, or a link to download.
 */
class AssetData {
    var id: Long = 0L
    var type: String = "file"
    var url: String = ""
    var fileName: String = ""
    var thumbnailUrl: String = ""

    companion object {
        @JvmStatic
        fun createForDownload(url: String) = AssetData().apply {
            this.url = url
            fileName = url.substringBefore('?').substringAfterLast('/')
        }
    }
}
