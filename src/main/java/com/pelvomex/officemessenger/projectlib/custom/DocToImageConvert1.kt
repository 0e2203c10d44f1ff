package com.pelvomex.officemessenger.projectlib.custom

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.sync.MessageDispatcher
import java.io.File

/**
 * Opens a ".url" document. A file on disk (FILE_NAME is its path) opens the address its "URL=" line
 * holds; a file on the server (FILE_KEY) is asked for its preview, whose reply (10030) the screen
 * underneath turns into DocPreViewAct.
 */
class DocToImageConvert1 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val file = File(intent.getStringExtra(ExtraKey.FILE_NAME.name) ?: "")
        if (file.isFile) {
            val url = file.readLines().firstOrNull { it.startsWith("URL=") }?.substring(4)
            if (url != null) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            MessageDispatcher.getInstance().requestPreview(intent.getLongExtra(ExtraKey.FILE_KEY.name, 0))
        }
        finish()
    }
}
