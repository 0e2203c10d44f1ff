/*
 * Shows a member's profile in a bottom sheet: name, photo, presence status, position, group, phone
 * numbers and ID. It offers actions to chat, send a message, call, copy a field or save the member
 * as a phone contact, and on one's own profile to open notes or editing. The companion fills one
 * shared instance with a member key and room key, then onCreateView inflates the binding, wires
 * the listeners and renders through refreshProfile. EventBus events received while the view exists
 * become messages to a main-looper Handler, which re-renders the sheet and dismisses it once the
 * member is no longer cached. The chat-type chooser and the group chooser both report back through
 * onAction, which either opens a chat screen or switches the shown group and re-renders.
 */
package com.pelvomex.officemessenger.ui.memberprofile

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager

import app.common.AndroidUtils

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.common.base.Strings
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.MessageSecurity
import com.pelvomex.officemessenger.constants.PresenceStatus
import com.pelvomex.officemessenger.constants.WriteMode
import com.pelvomex.officemessenger.databinding.MemberProfileBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.IntValue
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent
import com.pelvomex.officemessenger.projectlib.data.MessageEvent
import com.pelvomex.officemessenger.projectlib.data.TimeValue
import com.pelvomex.officemessenger.ui.main.chat.ChatAct
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct
import com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct

import io.netty.util.internal.StringUtil

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as its own click, long-click and chooser listener, so every view wired in
 * bindClickListeners and every ProjectDialogs chooser it opens routes back into the methods below.
 * memberId and roomId must be set through the companion before the sheet is shown.
 */
class MemberProfileDialog : BottomSheetDialogFragment(), View.OnClickListener,
    ProjectDialogs.ActionListener, View.OnLongClickListener {

    /**
     * Inflated in onCreateView; every method that touches views assumes that has already happened.
     */
    private lateinit var binding: MemberProfileBinding
    /**
     * Key of the member shown, compared with SessionState.getMemberKey() to choose between the
     * own-profile and other-member menus; written only by prepareInstance.
     */
    private var memberId: Long = 0
    /**
     * Room whose relation decides the position and group lines; zero or less makes refreshProfile
     * fall back to the member's own profile entry. onAction replaces it with the picked group's
     * key.
     */
    private var roomId: Long = 0
    // Set once the user has picked a group from the chooser
    private var groupPicking = false
    /**
     * Bound to the main looper so that refreshes requested from EventBus callbacks touch views on
     * the UI thread.
     */
    private val handler = DismissHandler(Looper.getMainLooper())
    /**
     * Rebuilt each time the group chooser opens, mapping the label shown for each group to its
     * room key so onAction can recover the key from the picked label. When two groups share a
     * label, only the last key is kept.
     */
    private val roomIdsByName = HashMap<String, Long>()

    /**
     * Renders every field from the cache and returns false when the member is not cached, which
     * DismissHandler takes as the signal to close. The early return leaves all views as they were.
     */
    private fun refreshProfile(): Boolean {
        if (!ProjectCache.hasMember(memberId)) {
            return false
        }
        val member = ProjectCache.getMember(memberId)
        // An empty state message hides its line instead of leaving a blank gap.
        if (member.stateMessage.isEmpty()) {
            binding.tvStateMessage.visibility = View.GONE
        } else {
            binding.tvStateMessage.visibility = View.VISIBLE
            binding.tvStateMessage.text = member.stateMessage
        }
        // A member without a profile image gets the default drawable, and tapping the photo then
        // does nothing.
        if (member.isProfile) {
            ProjectUtil.loadImageFileOrFetchFlagged(
                binding.ivProfile,
                memberId,
                member.profileFilePath
            )
        } else {
            binding.ivProfile.setImageResource(R.drawable.pro_bg_photo_default)
        }
        // statusLabel serves as the shown name; the contact-save action sends the same value as
        // the contact's name.
        binding.tvName.text = member.statusLabel
        // The member's own entry, used only in the branch for a roomId of zero or less; the branch
        // below declares its own rooms.
        val rooms = ProjectCache.getProfile(memberId)
        val groupName: String
        // Three sources set position and group: the relation of roomId when the total count is
        // zero or less or a group was just picked, otherwise the first of the member's groups, and
        // the member's own entry when no room is set.
        if (roomId > 0) {
            if (ProjectCache.getTotalCount() <= 0 || groupPicking) {
                val chatRoom = ChatHelper.getRelation(roomId)
                val groups = ProjectCache.getOrgName(chatRoom.lastKey)
                val officers = ProjectCache.getNickname(chatRoom.nextKey)
                when {
                    officers.isNotEmpty() -> {
                        // Officer text goes in brackets after the organization name, so groups
                        // "Sales" and officers "Lead" give "Sales[Lead]"; with no officers only
                        // the organization name shows.
                        binding.tvPosition.text = "$groups[$officers]"
                    }
                    else -> {
                        binding.tvPosition.text = groups
                    }
                }
                // endKey picks an entry in the member list for key 0, and that entry's sequence
                // names a parent. A sequence of 1 shows the entry alone, and a parent present in
                // the list gives "Parent / Entry": sequence 7, with entry 7 named "Dept", turns
                // "Team A" into "Dept / Team A". No entry gives an empty group.
                val str = ProjectCache.getMemberList(0)[chatRoom.endKey]
                groupName = when {
                    str != null -> {
                        when {
                            str.sequence == 1L -> {
                                str.displayName
                            }
                            ProjectCache.getMemberList(0).containsKey(str.sequence) -> {
                                val parentName: String? =
                                    ProjectCache.getMemberList(0)[str.sequence]?.displayName
                                "$parentName / ${str.displayName}"
                            }
                            else -> {
                                str.displayName
                            }
                        }
                    }
                    else -> {
                        ""
                    }
                }
            } else {
                // Without a picked group, the first group returned for the member decides the
                // lines. When the member has none, the position keeps whatever text it already had
                // and the group is empty.
                val rooms = ChatHelper.getMemberGroups(memberId)
                if (rooms.size > 0) {
                    val groups = ProjectCache.getOrgName(rooms[0].lastKey)
                    val officers = ProjectCache.getNickname(rooms[0].nextKey)
                    when {
                        officers.isNotEmpty() -> {
                            binding.tvPosition.text = "$groups[$officers]"
                        }
                        else -> {
                            binding.tvPosition.text = groups
                        }
                    }
                    val str = ProjectCache.getMemberList(0)[rooms[0].endKey]
                    groupName = when {
                        str != null -> {
                            when {
                                str.sequence == 1L -> {
                                    str.displayName
                                }
                                ProjectCache.getMemberList(0).containsKey(str.sequence) -> {
                                    val parentName: String? =
                                        ProjectCache.getMemberList(0)[str.sequence]?.displayName
                                    "$parentName / ${str.displayName}"
                                }
                                else -> {
                                    str.displayName
                                }
                            }
                        }
                        else -> {
                            ""
                        }
                    }
                } else {
                    groupName = ""
                }
            }
        } else {
            // The same bracket and parent formatting as the room branches, applied to the member's
            // own profile entry.
            val groups = ProjectCache.getOrgName(rooms.lastKey)
            val officers = ProjectCache.getNickname(rooms.nextKey)
            when {
                officers.isNotEmpty() -> {
                    binding.tvPosition.text = "$groups[$officers]"
                }
                else -> {
                    binding.tvPosition.text = groups
                }
            }
            val str = ProjectCache.getMemberList(0)[rooms.endKey]
            groupName = if (str == null) {
                ""
            } else if (str.sequence == 1L) {
                str.displayName
            } else if (ProjectCache.getMemberList(0).containsKey(str.sequence)) {
                val parentName =
                    ProjectCache.getMemberList(0)[str.sequence]?.displayName
                "$parentName / ${str.displayName}"
            } else {
                str.displayName
            }
        }
        when {
            // Position is hidden whenever no branch above produced text for it.
            binding.tvPosition.text == null || binding.tvPosition.text.isEmpty() -> {
                binding.tvPosition.visibility = View.GONE
            }
            else -> {
                binding.tvPosition.visibility = View.VISIBLE
            }
        }
        // The down-pointing triangle marks the group line as tappable; onClick opens the group
        // chooser under the same test of more than one group.
        if (ChatHelper.getMemberGroups(memberId).size > 1) {
            binding.tvGroup.text = "$groupName \u25BC"
        } else {
            binding.tvGroup.text = groupName
        }
        binding.tvTel.text = member.telePhone
        when {
            // The phone row stays visible if either number exists; a tap on it then dials or
            // offers a choice.
            StringUtil.isNullOrEmpty(member.telePhone) && StringUtil.isNullOrEmpty(member.mobilePhone) -> {
                binding.llTel.visibility = View.GONE
            }
            else -> {
                binding.llTel.visibility = View.VISIBLE
            }
        }
        binding.tvPhone.text = member.mobilePhone
        binding.tvID.text = member.memberId
        // One's own profile shows the note and modify menu, while any other member gets the chat,
        // message and call actions.
        when (SessionState.getMemberKey()) {
            memberId -> {
                binding.llMyMenu.visibility = View.VISIBLE
                binding.llOtherMenu.visibility = View.GONE
            }
            else -> {
                binding.llMyMenu.visibility = View.GONE
                binding.llOtherMenu.visibility = View.VISIBLE
            }
        }
        // Chat and message actions are hidden when the session does not allow creating rooms or
        // messages.
        if (!SessionState.isRoomCreate()) {
            binding.llChat.visibility = View.GONE
        }
        if (!SessionState.isMessageCreate()) {
            binding.llMessage.visibility = View.GONE
        }
        // Cleared first so that a tint from an earlier render does not carry over onto the fixed
        // icons of the first five states.
        binding.ivState.clearColorFilter()
        when (member.state) {
            PresenceStatus.PC -> {
                binding.tvStatus.setText(R.string.user_state_online)
                binding.ivState.setImageResource(R.drawable.ic_profile_on)
            }
            PresenceStatus.Mobile -> {
                binding.tvStatus.setText(R.string.user_state_online)
                binding.ivState.setImageResource(R.drawable.ic_profile_mo_on)
            }
            PresenceStatus.Push -> {
                binding.tvStatus.setText(R.string.user_state_offline)
                binding.ivState.setImageResource(R.drawable.ic_profile_mo_off)
            }
            PresenceStatus.LeftSeat -> {
                binding.tvStatus.setText(R.string.user_state_left_seat)
                binding.ivState.setImageResource(R.drawable.main_icon_p_seat)
            }
            PresenceStatus.Logout -> {
                binding.tvStatus.setText(R.string.user_state_logout)
                binding.ivState.setImageResource(R.drawable.ic_profile_off)
            }
            else -> {
                // The remaining states come in _Connect/_Disconnect pairs that share text and icon
                // and differ only in tint. Connect states get the theme colour at index 3 of
                // THEME_ATTRS, or default_color when the theme lacks it; Disconnect states get
                // colour 0.
                val array = requireActivity().theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
                val iconColor =
                    array.getColor(3, ContextCompat.getColor(requireActivity(), R.color.default_color))
                // The TypedArray is recycled only after the colour has been read from it.
                array.recycle()
                when {
                    // The tint is chosen by the enum name, so a new state follows this rule only
                    // if its name ends in _Disconnect.
                    member.state.name.endsWith("_Disconnect") -> {
                        binding.ivState.setColorFilter(0)
                    }
                    else -> {
                        binding.ivState.setColorFilter(iconColor)
                    }
                }
                // A state outside these pairs keeps the text and icon of the previous render, and
                // only its tint changes.
                when (member.state) {
                    PresenceStatus.Task_Connect, PresenceStatus.Task_Disconnect -> {
                        binding.tvStatus.setText(R.string.user_state_busy)
                        binding.ivState.setImageResource(R.drawable.profile_ic_busy_color)
                    }
                    PresenceStatus.Conference_Connect, PresenceStatus.Conference_Disconnect -> {
                        binding.tvStatus.setText(R.string.user_state_meeting)
                        binding.ivState.setImageResource(R.drawable.profile_ic_meeting_color)
                    }
                    PresenceStatus.Outside_Connect, PresenceStatus.Outside_Disconnect -> {
                        binding.tvStatus.setText(R.string.user_state_outside)
                        binding.ivState.setImageResource(R.drawable.profile_ic_outside_color)
                    }
                    PresenceStatus.Leave_Connect, PresenceStatus.Leave_Disconnect -> {
                        binding.tvStatus.setText(R.string.user_state_vacation)
                        binding.ivState.setImageResource(R.drawable.profile_ic_vacation_color)
                    }
                    PresenceStatus.Home_Connect, PresenceStatus.Home_Disconnect -> {
                        binding.tvStatus.setText(R.string.user_state_home_job)
                        binding.ivState.setImageResource(R.drawable.profile_ic_homejob_color)
                    }
                    else -> {
                    }
                }
            }
        }
        return true
    }

    /**
     * Must run after binding is inflated. The three text fields get long clicks for copying, and
     * the close icon dismisses directly instead of going through onClick.
     */
    fun bindClickListeners() {
        binding.tvTel.setOnLongClickListener(this)
        binding.tvPhone.setOnLongClickListener(this)
        binding.tvID.setOnLongClickListener(this)
        binding.ivProfile.setOnClickListener(this)
        binding.tvGroup.setOnClickListener(this)
        binding.llModify.setOnClickListener(this)
        binding.llNote.setOnClickListener(this)
        binding.llChat.setOnClickListener(this)
        binding.llMessage.setOnClickListener(this)
        binding.llTel.setOnClickListener(this)
        binding.ivAddressSave.setOnClickListener(this)
        binding.ivClose.setOnClickListener { view ->
            dismissOnClick(view)
        }
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    /**
     * Called back by both choosers opened from onClick. The text is matched first against the two
     * chat labels, then against the group labels in roomIdsByName, so a group labelled like a chat
     * option opens a chat. Text matching none of them does nothing.
     */
    override fun onAction(camera: String) {
        val roomId: Long
        when {
            getString(R.string.Chat_ChatNormal) == camera -> {
                val roomType = MessageSecurity.NORMAL
                // findRoomKey returns 0 when no room of this type exists with the member. ChatAct
                // is then told to create one and gets the member key as a one-element string list,
                // so member 42 gives ["42"].
                roomId = ChatHelper.findRoomKey(roomType.code, memberId)
                val intent = Intent(activity, ChatAct::class.java)
                if (roomId != 0L) {
                    intent.putExtra(ExtraKey.ROOM_KEY.name, roomId)
                } else {
                    val extra = ArrayList<String>()
                    extra.add(java.lang.Long.toString(memberId))
                    intent.putExtra(ExtraKey.IS_NEW.name, true)
                    intent.putExtra(ExtraKey.MEMBER_KEY.name, extra)
                }
                startActivity(intent)
                dismiss()
            }
            getString(R.string.Chat_ChatSecret) == camera -> {
                val roomType = MessageSecurity.SECRET
                roomId = ChatHelper.findRoomKey(roomType.code, memberId)
                val intent = Intent(activity, ChatAct::class.java)
                // Only the secret path passes the room type; the normal path leaves ROOM_TYPE
                // unset, both here and in onClick.
                intent.putExtra(ExtraKey.ROOM_TYPE.name, roomType.name)
                if (roomId != 0L) {
                    intent.putExtra(ExtraKey.ROOM_KEY.name, roomId)
                } else {
                    val extra = ArrayList<String>()
                    extra.add(java.lang.Long.toString(memberId))
                    intent.putExtra(ExtraKey.IS_NEW.name, true)
                    intent.putExtra(ExtraKey.MEMBER_KEY.name, extra)
                }
                startActivity(intent)
                dismiss()
            }
            roomIdsByName.containsKey(camera) -> {
                val roomId: Long? = roomIdsByName[camera]
                if (roomId != null) {
                    // The stored room, together with the groupPicking flag set in onClick, makes
                    // refreshProfile take its relation branch. The refresh is queued through the
                    // handler rather than run inline.
                    this.roomId = roomId
                    handler.sendEmptyMessage(500)
                }
            }
        }
    }

    /**
     * Phones are locked to portrait while the sheet lives, and onDestroyView sets orientation back
     * to unspecified. Tablets keep their orientation.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!ProjectUtil.isTablet(activity)) {
            val activity: Activity? = activity
            if (activity != null) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Dispatches by view ID for every view wired in bindClickListeners except the close icon,
     * which has its own listener.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivProfile -> {
                if (ProjectCache.getMember(memberId).isProfile) {
                    val profileImageFragment: ProfileImageSheet = ProfileImageSheet.newInstance(memberId)
                    if (!profileImageFragment.isVisible) {
                        profileImageFragment.show(parentFragmentManager, profileImageFragment.tag)
                    }
                }
            }
            // Builds an insert request for the system contacts app and adds only fields that are
            // non-empty. onCreateView makes this icon invisible on one's own profile.
            R.id.ivAddressSave -> {
                val member = ProjectCache.getMember(memberId)
                val contactsIntent =
                    Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                if (member.statusLabel.isNotEmpty()) {
                    contactsIntent.putExtra(ContactsContract.Intents.Insert.NAME, member.statusLabel)
                }
                if (member.mobilePhone.isNotEmpty()) {
                    contactsIntent.putExtra(
                        ContactsContract.Intents.Insert.PHONE,
                        member.mobilePhone
                    )
                }
                if (member.telePhone.isNotEmpty()) {
                    contactsIntent.putExtra(
                        ContactsContract.Intents.Insert.SECONDARY_PHONE,
                        member.telePhone
                    )
                }
                if (member.email.isNotEmpty()) {
                    contactsIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, member.email)
                }
                // The entry under key 1, the same value refreshProfile compares sequences with,
                // supplies the company name.
                val orgNameSection = ProjectCache.getMemberList(0)[1L]
                if (orgNameSection != null && orgNameSection.displayName.isNotEmpty()) {
                    contactsIntent.putExtra(
                        ContactsContract.Intents.Insert.COMPANY,
                        orgNameSection.displayName
                    )
                }
                // The photo goes as an extra data row holding JPEG bytes at quality 100. If the
                // bitmap cannot be loaded, the contact is saved without a photo.
                if (member.isProfile) {
                    val bitmap = ProjectUtil.loadBitmap(member.profileFilePath)
                    val stream = ByteArrayOutputStream()
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        val data = ArrayList<ContentValues>()
                        val photoRow = ContentValues()
                        photoRow.put(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                        )
                        photoRow.put(
                            ContactsContract.CommonDataKinds.Photo.PHOTO,
                            stream.toByteArray()
                        )
                        data.add(photoRow)
                        contactsIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data)
                    }
                }
                // Opens the contacts app as its own document task instead of stacking it on this
                // activity.
                contactsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                startActivity(contactsIntent)
            }
            R.id.llChat -> {
                // When isSecretChat is set, the user chooses between normal and secret chat through
                // onAction. Otherwise a normal chat opens directly.
                if (SessionState.isSecretChat()) {
                    val list = arrayOf(
                        getString(R.string.Chat_ChatNormal),
                        getString(R.string.Chat_ChatSecret)
                    )
                    ProjectDialogs.showItemChooser(this, activity, list)
                } else {
                    val roomType = MessageSecurity.NORMAL
                    val roomId = ChatHelper.findRoomKey(roomType.code, memberId)
                    val intent = Intent(activity, ChatAct::class.java)
                    if (roomId != 0L) {
                        intent.putExtra(ExtraKey.ROOM_KEY.name, roomId)
                    } else {
                        val midList = ArrayList<String>()
                        midList.add(java.lang.Long.toString(memberId))
                        intent.putExtra(ExtraKey.IS_NEW.name, true)
                        intent.putExtra(ExtraKey.MEMBER_KEY.name, midList)
                    }
                    startActivity(intent)
                    dismiss()
                }
            }
            R.id.llTel -> {
                // Numbers are read back from the text views refreshProfile filled, so they match
                // what is shown. Both present opens a chooser between them, one opens the dialler
                // with a tel: URI through a system chooser, and none shows a message.
                val nums = arrayOf<CharSequence>(
                    binding.tvTel.text.toString(),
                    binding.tvPhone.text.toString()
                )
                when {
                    !Strings.isNullOrEmpty(nums[0].toString()) && !Strings.isNullOrEmpty(nums[1].toString()) -> {
                        ProjectDialogs.showDialChooser(activity, nums)
                    }
                    !Strings.isNullOrEmpty(nums[0].toString()) -> {
                        val dialIntent = Intent(Intent.ACTION_DIAL)
                        dialIntent.data = Uri.parse("tel:${nums[0]}")
                        startActivity(Intent.createChooser(dialIntent, null))
                    }
                    !Strings.isNullOrEmpty(nums[1].toString()) -> {
                        val dialIntent = Intent(Intent.ACTION_DIAL)
                        dialIntent.data = Uri.parse("tel:${nums[1]}")
                        startActivity(Intent.createChooser(dialIntent, null))
                    }
                    else -> {
                        val msg = getString(R.string.MemberProfile_Telephone_NoNumber)
                        ProjectDialogs.showMessage(activity, msg)
                    }
                }
            }
            R.id.llMessage -> {
                // An IntValue is posted before the composer opens for this member; llNote does the
                // same with another value before opening notes.
                EventBus.getDefault().post(IntValue(2))
                val intent = Intent(activity, MessageSendAct::class.java)
                intent.putExtra(ExtraKey.MEMBER_KEY.name, memberId)
                intent.putExtra(ExtraKey.MESSAGE_WRITE_TYPE.name, WriteMode.SEND_WITH_MEMBER.name)
                startActivity(intent)
                dismiss()
            }
            R.id.llNote -> {
                EventBus.getDefault().post(IntValue(4))
                startActivity(Intent(activity, MyNoteAct::class.java))
                dismiss()
            }
            R.id.llModify -> {
                // Unlike the other actions, the sheet stays open here, so a later
                // MemberChangedEvent or matching TimeValue can still re-render it.
                startActivity(Intent(activity, MemberProfileModifyAct::class.java))
            }
            R.id.tvGroup -> {
                // Cleared on each tap so that labels from an earlier member cannot match in
                // onAction. With one group or none, no chooser opens and the map stays empty.
                roomIdsByName.clear()
                val rooms = ChatHelper.getMemberGroups(memberId)
                if (rooms.size > 1) {
                    val list = ArrayList<CharSequence>()
                    for (room in rooms) {
                        val str = ProjectCache.getMemberList(0)[room.endKey]
                        when {
                            str != null -> {
                                val parentName = when {
                                    str.sequence == 1L -> {
                                        str.displayName
                                    }
                                    ProjectCache.getMemberList(0).containsKey(str.sequence) -> {
                                        "${ProjectCache.getMemberList(0)[str.sequence]?.displayName} / ${str.displayName}"
                                    }
                                    else -> {
                                        str.displayName
                                    }
                                }
                                list.add(parentName)
                                // Each label maps to the room's beginKey, which onAction stores as
                                // roomId. A room with no member-list entry is left out of both the
                                // list and the map.
                                this.roomIdsByName[parentName] = room.beginKey
                            }
                        }
                    }
                    // Set before the chooser shows, and nothing in this class clears it, so after
                    // it is set every refresh with a positive roomId uses that room's relation.
                    this.groupPicking = true
                    ProjectDialogs.showItemChooser(this, activity, list.toTypedArray())
                }
            }
        }
    }

    /**
     * The direct refreshProfile result is ignored. The message queued just before it runs after
     * this method returns, and it dismisses the sheet if the member is not cached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.activity_member_profile,
            container,
            false
        )
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (memberId == SessionState.getMemberKey()) {
            binding.ivAddressSave.visibility = View.INVISIBLE
        }
        handler.sendEmptyMessage(500)
        bindClickListeners()
        refreshProfile()
        return binding.root
    }

    /**
     * Unregisters before the view goes so that no event queues a refresh against a destroyed
     * binding, then releases the portrait lock set in onActivityCreated.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        val activity: Activity? = activity
        if (activity != null) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        super.onDestroyView()
    }

    /**
     * EventBus calls this on the posting thread by default, so it only queues a message; every
     * message the handler gets triggers the same refresh.
     */
    @Subscribe
    fun onEventBackgroundThread(event: MessageEvent?) {
        handler.sendEmptyMessage(100)
    }

    /**
     * Only tvID, tvPhone and tvTel are wired for long clicks, so the empty fallback is not reached
     * from this class. Returning false leaves the long click unconsumed.
     */
    override fun onLongClick(view: View): Boolean {
        val id = view.id
        val clipBoard: ClipboardManager =
            OMMan.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val value = when (id) {
            R.id.tvID -> {
                binding.tvID.text.toString()
            }
            R.id.tvPhone -> {
                binding.tvPhone.text.toString()
            }
            R.id.tvTel -> {
                binding.tvTel.text.toString()
            }
            else -> {
                ""
            }
        }
        clipBoard.setPrimaryClip(
            ClipData.newPlainText(
                "Copied text",
                value
            )
        )
        AndroidUtils.showToast(getString(R.string.Chat_Menu_Copy_Clipbard))
        return false
    }

    /**
     * The sheet container is stretched to full height first. adjustSheetHeight is posted rather
     * than called so that it reads the content's measured height after layout.
     */
    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val bottomSheetLayout: View? = dialog?.findViewById(R.id.design_bottom_sheet)
            bottomSheetLayout!!.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (view != null) {
            requireView().post {
                adjustSheetHeight()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Changes the window animation setting only on API 28 and later, once the sheet has
        // stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialog?.window?.setWindowAnimations(-1)
        }
    }

    /**
     * Guarded because the same shared instance can be shown again; onDestroyView undoes the
     * registration.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    @Subscribe
    fun onEventBackgroundThread(event: MemberChangedEvent?) {
        handler.sendEmptyMessage(101)
    }

    /**
     * TimeValue events refresh only when their value equals this member's key, while
     * MemberChangedEvent refreshes for any member.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: TimeValue) {
        if (eEvent.value == memberId) {
            this.handler.sendEmptyMessage(101)
        }
    }

    /**
     * The parent must be the sheet container inside a CoordinatorLayout with a
     * BottomSheetBehavior, or the casts fail. A peek height equal to the content's measured height
     * opens the sheet with all of it in view, and the transparent container lets the layout's own
     * background show.
     */
    private fun adjustSheetHeight() {
        val bottomSheet = requireView().parent as View
        val params = bottomSheet.layoutParams
        val behavior: BottomSheetBehavior<*> = (params as CoordinatorLayout.LayoutParams)
            .behavior as BottomSheetBehavior<*>
        behavior.peekHeight = requireView().measuredHeight
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
    }

    // Refreshes the profile on every message and closes the sheet once the member is gone
    inner class DismissHandler(newMyLooper: Looper?) : Handler(newMyLooper!!) {
        override fun handleMessage(message: Message) {
            if (!refreshProfile()) {
                dismiss()
            }
        }
    }

    /**
     * One instance serves every call, so its fields, group map and EventBus registration carry
     * over between showings.
     */
    companion object {
        private var instance: MemberProfileDialog? = null

        @JvmStatic
        fun showDialog(fm: FragmentManager, memberId: Long, roomId: Long) {
            val instance = prepareInstance(memberId, roomId)
            // prepareInstance has already overwritten memberId and roomId, so a call made while
            // the sheet is added skips showing it but the next refresh renders the new member. A
            // dismissal still pending runs first, so a sheet just closed shows again.
            fm.executePendingTransactions()
            if (!instance.isAdded) {
                instance.showNow(fm, instance.tag)
            }
        }

        /**
         * Creates the instance on first use and overwrites its member and room keys on every call,
         * even while it is showing.
         */
        private fun prepareInstance(memberId: Long, roomId: Long): MemberProfileDialog {
            if (instance == null) {
                instance = MemberProfileDialog()
            }
            instance!!.memberId = memberId
            instance!!.roomId = roomId
            return instance!!
        }
    }
}
