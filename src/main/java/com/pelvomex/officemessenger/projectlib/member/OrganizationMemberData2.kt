/*
 * Holds one organization member's identity, contact details, presence state and profile-photo
 * flags, and turns them into display strings and status icons. Presence usually arrives as a name
 * string through setStateByName, which stores a PresenceStatus. updateStateIcons then draws the
 * background, photo and state badges from that state and from isProfile. Name strings are built on
 * localizedName, which prefers a translation for the current language held in the translations
 * parser. The photo paths are built from memberKey, and updateStateIcons reads the thumbnail one.
 */
package com.pelvomex.officemessenger.projectlib.member

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import app.common.JsonParser
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.PresenceStatus
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import java.io.File

open class OrganizationMemberData2 {
    var memberKey = 0L
    var memberId = ""
    var memberName = ""
    var initial = ""
    var email = ""
    var mobilePhone = ""
    var telePhone = ""
    var stateMessage = ""
    /**
     * Defaults to Logout, so a member whose state was never set shows the logout badge and default
     * photo background.
     */
    var state = PresenceStatus.Logout
    var translations = null as? JsonParser
    /**
     * A fresh parser is kept only when parseObject succeeds; on null or malformed JSON the
     * previous translations stay in place.
     */
    fun setTranslationsIfValid(json: String?) {
        val parser = JsonParser()
        if (parser.parseObject(json)) translations = parser
    }

    var isInOffice = false
    var isBot = false
    var isPendingRefresh = false
    var profileDownloading = false
    var isProfileRequested = false
    var isProfile = false
        set(v) {
            isProfileRequested = false
            field = v
        }
    open var avatarUrl: String? = null
    open var profile: PresenceStatus? = null
    open var nickname: String? = null
    open var signature: String? = null

    // Names that match none of the known states fall back to Logout.
    fun setStateByName(strState: String) {
        // Matching is exact, case-sensitive equality on the enum name: "Home_Connect" gives
        // Home_Connect, but "home_connect" or "" falls through to Logout.
        state = arrayOf(
            PresenceStatus.PC,
            PresenceStatus.Mobile,
            PresenceStatus.LeftSeat,
            PresenceStatus.Push,
            PresenceStatus.Logout,
            PresenceStatus.Task_Connect,
            PresenceStatus.Task_Disconnect,
            PresenceStatus.Conference_Connect,
            PresenceStatus.Conference_Disconnect,
            PresenceStatus.Outside_Connect,
            PresenceStatus.Outside_Disconnect,
            PresenceStatus.Leave_Connect,
            PresenceStatus.Leave_Disconnect,
            PresenceStatus.Home_Connect,
            PresenceStatus.Home_Disconnect,
        ).firstOrNull { it.name == strState }
            ?: PresenceStatus.Logout
    }

    /**
     * Sets the photo background, optionally loads the member's thumbnail over it, and then sets
     * the state badge and logout marker; it reads state, isProfile and profileFilePath.
     */
    fun updateStateIcons(
        context: Context,
        ivProfile: AppCompatImageView,
        ivState: ImageView,
        ivLogout: ImageView,
    ) {
        // PC, Mobile, LeftSeat and every state whose name contains "_Connect" get the logged-in
        // background. Push, Logout and the _Disconnect states get the default one. For example,
        // Task_Connect gives the login background and Push gives the default.
        when (state) {
            PresenceStatus.PC, PresenceStatus.Mobile, PresenceStatus.LeftSeat -> ivProfile.setImageResource(
                R.drawable.main_bg_photo_login
            )

            else ->
                if (state.name.contains("_Connect")) ivProfile.setImageResource(R.drawable.main_bg_photo_login)
                else ivProfile.setImageResource(R.drawable.main_bg_photo_default)
        }

        // The thumbnail is loaded only when the file exists. The signature joins the path and
        // lastModified, so rewriting the file changes the cache key and Glide reloads it instead
        // of showing a stale image. The placeholder keeps the background just set above visible
        // while loading.
        if (isProfile) {
            val profileFile = File(profileFilePath)
            if (profileFile.exists()) Glide.with(OMMan.getAppContext())
                .load(profileFile)
                .signature(ObjectKey("${profileFile.path}${profileFile.lastModified()}"))
                .placeholder(ivProfile.drawable)
                .centerCrop()
                .circleCrop()
                .into(ivProfile)
        }

        // Resets visibility, background and tint first, because the branches below set only what
        // they need. Without this, drawing Task_Disconnect after Task_Connect on the same view
        // would keep the tint.
        ivState.visibility = View.VISIBLE
        ivState.setBackgroundResource(0)
        ivState.setColorFilter(0)

        when (state) {
            // PC is the only state with neither a badge nor the logout marker.
            PresenceStatus.PC -> {
                ivState.visibility = View.GONE
                ivLogout.visibility = View.GONE
            }

            PresenceStatus.Mobile -> {
                ivLogout.visibility = View.GONE
                ivState.setImageResource(R.drawable.main_icon_p_mo)
            }

            PresenceStatus.LeftSeat -> {
                ivLogout.visibility = View.GONE
                ivState.setImageResource(R.drawable.main_icon_p_seat)
            }

            // Push reuses the mobile badge but also shows the logout marker.
            PresenceStatus.Push -> {
                ivLogout.visibility = View.VISIBLE
                ivState.setImageResource(R.drawable.main_icon_p_mo)
            }

            PresenceStatus.Logout -> {
                ivLogout.visibility = View.VISIBLE
                ivState.setImageResource(R.drawable.main_icon_p_logout)
            }

            else -> {
                // Every state reaching this branch is one of the paired _Connect/_Disconnect
                // states, because the other states are handled above.
                if (state.name.contains("_Disconnect")) {
                    // _Disconnect 상태에서는 로그아웃 아이콘을 함께 표시한다.
                    ivLogout.visibility = View.VISIBLE
                } else ivLogout.visibility = View.GONE

                // Reads the color at position 3 of THEME_ATTRS from the current theme, falling
                // back to default_color. The TypedArray must be recycled once the value is read.
                val styledAttributes =
                    context.theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
                val mainColor = styledAttributes.getColor(
                    3, ContextCompat.getColor(context, R.color.default_color)
                )
                styledAttributes.recycle()

                // Each pair shares a background and an image. Only the _Connect variant is tinted
                // with mainColor; the _Disconnect variant keeps the drawable's own colors, since
                // the tint was cleared above.
                when (state) {
                    PresenceStatus.Task_Connect -> {
                        ivState.setBackgroundResource(R.drawable.profile_ic_busy_bg)
                        ivState.setImageResource(R.drawable.profile_ic_busy_color)
                        ivState.setColorFilter(mainColor)
                    }

                    PresenceStatus.Task_Disconnect -> {
                        ivState.setBackgroundResource(R.drawable.profile_ic_busy_bg)
                        ivState.setImageResource(R.drawable.profile_ic_busy_color)
                    }

                    PresenceStatus.Conference_Connect -> {
                        ivState.setBackgroundResource(R.drawable.profile_ic_meeting_bg)
                        ivState.setImageResource(R.drawable.profile_ic_meeting_color)
                        ivState.setColorFilter(mainColor)
                    }

                    PresenceStatus.Conference_Disconnect -> {
                        ivState.setBackgroundResource(R.drawable.profile_ic_meeting_bg)
                        ivState.setImageResource(R.drawable.profile_ic_meeting_color)
                    }

                    PresenceStatus.Outside_Connect -> {
                        ivState.setBackgroundResource(R.drawable.profile_ic_outside_bg)
                        ivState.setImageResource(R.drawable.profile_ic_outside_color)
                        ivState.setColorFilter(mainColor)
                    }

                    PresenceStatus.Outside_Disconnect -> {
                        ivState.setBackgroundResource(R.drawable.profile_ic_outside_bg)
                        ivState.setImageResource(R.drawable.profile_ic_outside_color)
                    }

                    PresenceStatus.Leave_Connect -> {
                        ivState.setBackgroundResource(R.drawable.profile_ic_vacation_bg)
                        ivState.setImageResource(R.drawable.profile_ic_vacation_color)
                        ivState.setColorFilter(mainColor)
                    }

                    PresenceStatus.Leave_Disconnect -> {
                        ivState.setBackgroundResource(R.drawable.profile_ic_vacation_bg)
                        ivState.setImageResource(R.drawable.profile_ic_vacation_color)
                    }

                    PresenceStatus.Home_Connect -> {
                        ivState.setBackgroundResource(R.drawable.profile_ic_homejob_bg)
                        ivState.setImageResource(R.drawable.profile_ic_homejob_color)
                        ivState.setColorFilter(mainColor)
                    }

                    PresenceStatus.Home_Disconnect -> {
                        ivState.setBackgroundResource(R.drawable.profile_ic_homejob_bg)
                        ivState.setImageResource(R.drawable.profile_ic_homejob_color)
                    }

                    else -> {}
                }
            }
        }
    }

    open val plainName: String?
        get() {
            val name = localizedName
            return if (isInOffice) String.format("%s", name) else {
                String.format("%s", name)
            }
        }
    /**
     * Bots get the bare name. Other members get "name(memberId)" when isInOffice is true and
     * "name(MemberResign text)" otherwise; for example, name "Kim" and id "kim01" give
     * "Kim(kim01)".
     */
    val displayLabel: String
        get() {
            val name = localizedName
            if (isBot) return "${name ?: ""}"
            return if (isInOffice) String.format("%s(%s)", name, memberId) else String.format(
                "%s(%s)",
                name,
                OMMan.getAppContext().getString(R.string.MemberResign)
            )
        }

    /**
     * Looks up the current language code as a key in translations. It returns memberName when
     * there are no translations, the language code is empty, or the entry is missing or empty. For
     * example, {"en":"Kim"} with code "ko" yields memberName.
     */
    val localizedName: String
        get() {
            val currentLanguage = ProjectUtil.getLanguageCode()
            val translations = this.translations
            if (translations != null && !TextUtils.isEmpty(currentLanguage)) {
                val translatedName = translations.getString(currentLanguage)
                if (!TextUtils.isEmpty(translatedName)) return translatedName
            }
            return memberName
        }

    /**
     * Unlike displayLabel, this adds no id for in-office members and has no bot case; only members
     * not in office get the MemberResign suffix.
     */
    val statusLabel: String
        get() {
            return if (isInOffice) localizedName else {
                String.format(
                    "%s(%s)",
                    localizedName,
                    OMMan.getAppContext().getString(R.string.MemberResign)
                )
            }
        }

    /**
     * Full-size image path built as directory plus memberKey plus ".jpg", for example key 42 gives
     * "<profile dir>42.jpg".
     */
    val cachedProfilePath: String
        get() = PathConfig.getMemberProfileDir() + memberKey + ".jpg"
    /**
     * Same file name in the thumbnail directory; this is the file updateStateIcons checks and
     * loads.
     */
    val profileFilePath: String
        get() = PathConfig.getMemberProfileThumbDir() + memberKey + ".jpg"

    /**
     * Labels use m_-prefixed field names. Translations, avatarUrl, profile, nickname, signature
     * and the download flags are not included.
     */
    override fun toString(): String {
        return "OrganizationMemberData{" +
                "m_nMemberKey=" + memberKey +
                ", m_strMemberID='" + memberId + '\'' +
                ", m_bInOffice=" + isInOffice +
                ", m_bBot=" + isBot +
                ", m_strMemberName='" + memberName + '\'' +
                ", m_strInitial='" + initial + '\'' +
                ", m_strEmail='" + email + '\'' +
                ", m_strMobilePhone='" + mobilePhone + '\'' +
                ", m_strStateMessage='" + stateMessage + '\'' +
                ", m_strTelePhone='" + telePhone + '\'' +
                ", m_strState='" + state + '\'' +
                ", m_bProfile=" + isProfile +
                ", m_bProfileRequest=" + isProfileRequested +
                '}'
    }
}
