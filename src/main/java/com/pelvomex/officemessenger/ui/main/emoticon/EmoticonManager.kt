/*
 * Resolves emoticon images to URIs: files live at "<emoticon dir>/<groupId>/<key>.png", and a
 * lookup that finds no file or no owning set gets the bundled placeholder from defaultUri. A
 * lazily created single instance is shared through sharedInstance. getUriForEmoticonKey finds a
 * key's group among the sets in ProjectCache before building the path.
 */
package com.pelvomex.officemessenger.ui.main.emoticon

import android.net.Uri
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectCache
import java.io.File

class EmoticonManager private constructor() {
    companion object {
        private var instance: EmoticonManager? = null

        @JvmStatic
        val sharedInstance: EmoticonManager
            get() {
                if (instance == null) {
                    instance = EmoticonManager()
                }
                return instance!!
            }
    }

    private fun buildFilePath(groupId: Int, emoticonKey: Long): String {
        // For group 3 and key 12 this gives "<emoticon dir>/3/12.png".
        return "${PathConfig.getEmoticonDir()}/${groupId}/${emoticonKey}.png"
    }

    fun getEmoticonUri(groupId: Int, emoticonKey: Long): Uri {
        val filePath = buildFilePath(groupId, emoticonKey)
        val emoticonFile = File(filePath)
        try {
            // The file must exist; a missing file or an exception from the check yields the
            // placeholder.
            if (emoticonFile.exists()) {
                return Uri.parse("file:///${emoticonFile.path}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultUri
    }

    fun getEmoticonFile(emoticonKey: Long) : File {
        return File(PathConfig.getEmoticonDir(), emoticonKey.toString())
    }

    val defaultUri: Uri
        get() {
            return Uri.parse("android.resource://com.pelvomex.officemessenger/" + R.drawable.img_noimt_330)
        }

    fun getUriForEmoticonKey(emoticonKey: Long): Uri {
        val emoticonDtoList : ArrayList<EmoticonSet> = ProjectCache.getEmoticons()
        // Every cached set is searched. When no set holds the key, the placeholder is returned.
        if (emoticonDtoList.size > 0) {
            // Sets are checked in list order, so a key present in several sets resolves against
            // the first one.
            for (j in 0 until emoticonDtoList.size) {
                if (emoticonDtoList[j].emoticonKeys.contains(emoticonKey)) {
                    return getEmoticonUri(
                        emoticonDtoList[j].groupId, emoticonKey)
                }
            }
        }
        return defaultUri
    }

    fun getStateIconUri(groupId: Int, isOn: Boolean): Uri? {
        return try {
            // The URI is built whether or not the file exists, naming "<groupId>_on.png" or
            // "<groupId>_off.png" inside the group's folder.
            val stateIconFile = if (isOn) {
                File(PathConfig.getEmoticonDir() + "/" + groupId + "/" + groupId + "_on.png")
            } else {
                File(PathConfig.getEmoticonDir() + "/" + groupId + "/" + groupId + "_off.png")
            }
            Uri.parse("file:///${stateIconFile.path}")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
