package com.pelvomex.officemessenger.projectlib

import android.content.Context
import android.os.Environment
import java.io.File
import java.security.MessageDigest

/**
 * Server addresses and the app's file directories.
 *
 * The API address is a setting, not a value of the code: the system property "om.api.host"
 * ("host[:port][/path]", default 127.0.0.1), with "om.api.scheme" (default https) for apiBaseUrl.
 * LoginTask may still replace the three address fields for its product. The emoticon sets'
 * download address starts with "om.emoticon.url" (scheme and host; default the code's own).
 *
 * Directories end with '/', so callers append file names directly. Until initPaths runs, the
 * per-company directories use company key 0.
 */
object PathConfig {
    @JvmField var apiHost: String = System.getProperty("om.api.host", "127.0.0.1")!!
    @JvmField var apiBaseUrlHttp: String = "http://$apiHost"
    @JvmField var apiBaseUrl: String = System.getProperty("om.api.scheme", "https") + "://" + apiHost
    @JvmField var serverUrl: String = apiBaseUrlHttp
    @JvmField var emoticonBaseUrl: String = System.getProperty("om.emoticon.url", "https://files.vendor.example")!!

    /** AES key of the locally stored CompanyKey / MemberKey (SettingsStore). */
    @JvmField val SEED_KEY: ByteArray =
        MessageDigest.getInstance("SHA-256").digest("com.pelvomex.officemessenger".toByteArray()).copyOf(16)

    private var companyKey: Long = 0

    /** Called once the chat server has named the company: every per-company directory is created. */
    @JvmStatic
    fun initPaths(context: Context, companyKey: Long) {
        this.companyKey = companyKey
        for (dir in listOf(downloadDir, downloadRoot, longChatDir, roomProfileDir, pictureDir,
                getMemberProfileDir(), getMemberProfileThumbDir(), getEmoticonDir())) {
            File(dir).mkdirs()
        }
    }

    private fun companyDir(): String =
        OMMan.getAppContext().filesDir.absolutePath + "/" + companyKey + "/"

    /** Working directory of transfers and camera captures; finished downloads move to downloadRoot. */
    @JvmStatic
    val downloadDir: String get() = companyDir() + "download/"

    /** Where the user's downloaded files are kept (public storage, in a folder named after the app). */
    @JvmStatic
    val downloadRoot: String
        get() = Environment.getExternalStorageDirectory().path + "/" + OMMan.getAppName() + "/"

    @JvmStatic
    val longChatDir: String get() = companyDir() + "longchat/"

    @JvmStatic
    val roomProfileDir: String get() = companyDir() + "roomprofile/"

    @JvmStatic
    val pictureDir: String get() = companyDir() + "picture/"

    @JvmStatic
    fun getMemberProfileDir(): String = companyDir() + "profile/"

    @JvmStatic
    fun getMemberProfileThumbDir(): String = companyDir() + "profile/thumb/"

    /** The thumbnail is kept per member; the room does not change the file. */
    @JvmStatic
    fun getMemberProfileThumbPath(roomKey: Long, memberKey: Long): String =
        getMemberProfileThumbDir() + memberKey + ".jpg"

    @JvmStatic
    fun getEmoticonDir(): String = OMMan.getAppContext().filesDir.absolutePath + "/emoticon/"

    @JvmStatic
    fun getChatImageDir(roomKey: Long, isThumbnail: Boolean): String =
        companyDir() + "chat/" + roomKey + (if (isThumbnail) "/thumb/" else "/")
}
