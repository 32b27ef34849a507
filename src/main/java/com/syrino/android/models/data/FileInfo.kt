/*
 * Builds a file description from a content Uri by asking the content resolver for its display name
 * and type, and later reads the file's bytes through that same resolver. fromUri is the only way
 * in, and readBytes opens the Uri again on each call.
 */
package com.syrino.android.models.data

import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.syrino.android.presenters.utils.AppUtil

/**
 * A file the user picked: its content address, name and type.
 */
class FileInfo private constructor(
    private val uri: Uri,
    val fileName: String,
    val mimeType: String
) {
    val isImage: Boolean
        get() = mimeType.startsWith("image/")

    val isEmpty: Boolean
        get() = fileName.isEmpty()

    /**
     * Answers an empty array when openInputStream returns null.
     */
    fun readBytes(): ByteArray =
        AppUtil.context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)

    companion object {
        @JvmStatic
        fun fromUri(uri: Uri?): FileInfo? {
            if (uri == null) return null
            val resolver = AppUtil.context.contentResolver
            // The query may throw or return no row. In either case the name falls back to the
            // Uri's last path segment, or to empty if there is none, and isEmpty then reports
            // that.
            val name = runCatching {
                resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null }
            }.getOrNull() ?: uri.lastPathSegment.orEmpty()
            // The type comes from the resolver first, then from the name's lowercased extension
            // ("photo.JPG" gives "jpg"), and last from a generic binary type.
            val type = resolver.getType(uri)
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
                ?: "application/octet-stream"
            return FileInfo(uri, name, type)
        }
    }
}
