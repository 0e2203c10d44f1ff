/*
 * Downloads one emoticon group's zip on a background thread, unpacks it under the emoticon
 * directory and then posts an EmptyMarker on the EventBus. An existing group folder skips the
 * download, so a failed run deletes that folder to let the next run retry. Every archive entry
 * must pass isInsideDir before anything is written.
 */
package com.pelvomex.officemessenger.ui.main.emoticon

import android.os.AsyncTask
import app.common.LogHelper
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.data.EmptyMarker
import org.greenrobot.eventbus.EventBus
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class EmoticonDownloadTask(private val groupId: Int) : AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void): Void? {
        var connection: HttpURLConnection? = null
        var zis: ZipInputStream? = null
        // For groupId 7 this is the base URL followed by "/Emoticon/common/7.zip".
        val serviceURL = String.format("%s/Emoticon/common/%d.zip", PathConfig.emoticonBaseUrl, groupId)

        // Skip the download when the group has already been extracted
        val emoticonDir = File(
            PathConfig.getEmoticonDir(), groupId.toString()
        )
        if (emoticonDir.exists()) return null
        LogHelper.logDebug("EmoticonTask URL : $serviceURL ")

        val bufferSize = 2048
        try {
            connection =
                URL(serviceURL).openConnection() as HttpURLConnection
            var zipEntry: ZipEntry?
            var count: Int
            zis = ZipInputStream(
                BufferedInputStream(
                    connection.inputStream
                )
            )
            var fos: FileOutputStream
            val buf = ByteArray(bufferSize)
            val baseDir = File(PathConfig.getEmoticonDir(), ".").canonicalFile
            zipEntry = zis.nextEntry
            while (zipEntry != null) {
                val path = zipEntry.name
                // Entry names resolve against the emoticon root, not the group folder, so the
                // archive's own paths decide where files land, e.g. "7/12.png" for group 7.
                val file = File(PathConfig.getEmoticonDir(), path)
                // Entries whose canonical path leaves the root, such as "../x.png", are logged and
                // skipped instead of written.
                if (!isInsideDir(baseDir, file)) {
                    LogHelper.logDebug("EmoticonTask skipped entry : $path ")
                } else if (!zipEntry.isDirectory) {
                    fos = FileOutputStream(file)
                    try {
                        count = zis.read(buf)
                        while (count > 0) {
                            fos.write(buf, 0, count)
                            count = zis.read(buf)
                        }
                    } finally {
                        fos.close()
                    }
                } else {
                    file.mkdirs()
                }
                zis.closeEntry()
                zipEntry = zis.nextEntry
            }
            zis.closeEntry()
            zis.close()
        } catch (e: IOException) {
            LogHelper.logError(e)
            // Removing the partial folder matters because the exists check above would otherwise
            // skip this group on later runs.
            emoticonDir.deleteRecursively()
        } finally {
            try {
                zis?.close()
            } catch (e: IOException) {
                LogHelper.logError(e)
            }
            connection?.disconnect()
        }
        return null
    }

    /**
     * Compares the canonical target against the canonical base plus a trailing separator, so with
     * base "/d/emo" the path "/d/emoji/a.png" fails while "/d/emo/7/a.png" and "/d/emo" itself
     * pass.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.path
        val targetPath = file.canonicalPath
        return targetPath == basePath ||
            targetPath.startsWith(if (basePath.endsWith(File.separator)) basePath else basePath + File.separator)
    }

    override fun onPostExecute(unused: Void?) {
        super.onPostExecute(unused)
        // Runs on the main thread after each run that isn't cancelled, including skipped and
        // failed ones, since doInBackground always returns null.
        EventBus.getDefault().post(EmptyMarker())
    }
}
