/*
 * Lays out a file icon and a name label in a horizontal row, centred vertically. Once
 * setDefaultClickListener is called, a tap queues the asset's URL with the system download
 * manager. The file is saved under the public Downloads folder with the asset's own file name, and
 * a notification shows when the download completes. setIconColor tints the icon with the current
 * community theme's link colour.
 */
package com.syrino.android.views.ui

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.models.data.Community
import com.syrino.android.models.json.data.AssetData

/**
 * A file's icon and name; a tap downloads the file.
 */
class FilePromptView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val icon = IconView(context).apply { setImageResource(R.drawable.file_24) }
    /**
     * The 16 here is raw pixels, not dp, so the gap between the icon and the name varies with
     * screen density.
     */
    private val name = CustomTextView(context).apply { setPadding(16, 0, 0, 0) }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(icon)
        addView(name)
    }

    var fileName: String
        get() = name.text.toString()
        set(value) {
            name.text = value
        }

    fun setDefaultClickListener(asset: AssetData) = setOnClickListener {
        // The title is read when the tap happens: it is the label's text, or the asset's file name
        // if the label is empty.
        val request = DownloadManager.Request(Uri.parse(asset.url))
            .setTitle(fileName.ifEmpty { asset.fileName })
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, asset.fileName)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    fun setIconColor() = icon.setColorFilter(Community.current().theme.linkColor)
}
