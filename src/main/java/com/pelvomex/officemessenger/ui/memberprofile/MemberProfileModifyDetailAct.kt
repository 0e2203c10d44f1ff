/*
 * Edits one field of the current member (state message, desk telephone or mobile), chosen by the
 * ContactType name in the MEMBER_PROFILE_TYPE extra. The extra is read in titleRes, onCreate and
 * the OK handler, each time through valueOf with !!, so a missing or unknown value throws.
 * onCreate loads the cached value and sets the input type, a length limit and a watcher driving
 * the clear button and counter. OK sends all three fields to MessageDispatcher.updateProfile,
 * replacing only the edited one, then closes the screen.
 */
package com.pelvomex.officemessenger.ui.memberprofile

import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ContactType
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ActivityMemberProfileModifyDetailBinding
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.sync.MessageDispatcher
import java.util.Locale

class MemberProfileModifyDetailAct : BaseActivity<BaseViewModel, ActivityMemberProfileModifyDetailBinding>(BaseViewModel::class.java) {
    override val layoutRes: Int = R.layout.activity_member_profile_modify_detail
    /**
     * Any type other than STATE_MESSAGE and TEL gets the mobile phone title.
     */
    override val titleRes: Int
        get() {
            val type = ContactType.valueOf(intent.getStringExtra(ExtraKey.MEMBER_PROFILE_TYPE.name)!!)
            return when (type) {
                ContactType.STATE_MESSAGE -> R.string.MemberProfileModify_StateMessage
                ContactType.TEL -> R.string.MemberProfileModify_Telephone
                else -> R.string.MemberProfileModify_Phone
            }
        }

    override fun initViews() {
        // No additional view setup needed beyond what's done in onCreate.
    }

    override fun handleUiMessage(msg: Message) {
        // No UI messages to handle in this activity.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get the current member information.
        val member = ProjectCache.getMember(SessionState.memberKey)

        // Set the click listener for the clear button.
        binding.clearButton.setOnClickListener { clearInput(it) }

        val type = ContactType.valueOf(intent.getStringExtra(ExtraKey.MEMBER_PROFILE_TYPE.name)!!)

        // These limits feed both the counter and the LengthFilter, so the counter's maximum
        // matches the filter: 12 characters typed for TEL shows "12/20".
        val MAX_STATE_MESSAGE_LENGTH = 50
        val MAX_MESSAGE_LENGTH = 20

        // Set a TextWatcher to update the clear button visibility and character count.
        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val inputText = s.toString()
                binding.clearButton.visibility = if (inputText.isNotEmpty()) View.VISIBLE else View.INVISIBLE

                // A type outside the three handled ones shows a maximum of 0.
                val maxLength = when (type) {
                    ContactType.STATE_MESSAGE -> MAX_STATE_MESSAGE_LENGTH
                    ContactType.TEL, ContactType.PHONE -> MAX_MESSAGE_LENGTH
                    else -> 0
                }

                binding.counterView.text = String.format(Locale.getDefault(), "%d/%d", inputText.length, maxLength)
            }
        })

        // Configure the UI based on the member profile type.
        when (type) {
            // The watcher is attached before setText, so loading "Busy" already shows "4/50". The
            // filter is installed after setText, so it limits later edits but not the loaded
            // value.
            ContactType.STATE_MESSAGE -> {
                binding.counterView.visibility = View.VISIBLE
                binding.hintView.text = getString(R.string.MemberProfileModify_StateMessage_Hint)
                binding.inputField.inputType = InputType.TYPE_CLASS_TEXT
                binding.inputField.setText(member.stateMessage)
                binding.inputField.hint = getString(R.string.MemberProfileModify_StateMessage_Hint)
                binding.clearButton.visibility = if (member.stateMessage.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                binding.inputField.filters = arrayOf(InputFilter.LengthFilter(MAX_STATE_MESSAGE_LENGTH))
            }
            ContactType.TEL -> {
                binding.counterView.visibility = View.VISIBLE
                binding.hintView.text = getString(R.string.MemberProfileModify_Telephone_Hint)
                binding.inputField.inputType = InputType.TYPE_CLASS_PHONE
                binding.inputField.setText(member.telePhone)
                binding.inputField.hint = getString(R.string.MemberProfileModify_Telephone_Hint)
                binding.clearButton.visibility = if (member.telePhone.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                binding.inputField.filters = arrayOf(InputFilter.LengthFilter(MAX_MESSAGE_LENGTH))
            }
            ContactType.PHONE -> {
                binding.counterView.visibility = View.VISIBLE
                binding.hintView.text = getString(R.string.MemberProfileModify_Phone_Hint)
                binding.inputField.inputType = InputType.TYPE_CLASS_PHONE
                binding.inputField.setText(member.mobilePhone)
                binding.inputField.hint = getString(R.string.MemberProfileModify_Phone_Hint)
                binding.clearButton.visibility = if (member.mobilePhone.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                binding.inputField.filters = arrayOf(InputFilter.LengthFilter(MAX_MESSAGE_LENGTH))
            }
            else -> {}
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The OK item uses the string resource id as its item id, matching what
        // onPrepareOptionsMenu adds.
        if (item.itemId == R.string.common_ok) {
            // On "OK", update the member profile with the new values.
            val member = ProjectCache.getMember(SessionState.memberKey)

            val newProfileValue = binding.inputField.text.toString()
            // updateProfile takes all three values, so the unedited fields start from the cached
            // member. Editing TEL to "1234" sends (stateMessage, "1234", mobilePhone).
            var newStateMessage: String = member.stateMessage
            var newPhoneValue: String = member.mobilePhone
            var newTelValue: String = member.telePhone

            when (ContactType.valueOf(intent.getStringExtra(ExtraKey.MEMBER_PROFILE_TYPE.name)!!)) {
                ContactType.STATE_MESSAGE -> newStateMessage = newProfileValue
                ContactType.TEL -> newTelValue = newProfileValue
                ContactType.PHONE -> newPhoneValue = newProfileValue
                else -> {}
            }

            MessageDispatcher.getInstance().updateProfile(newStateMessage, newTelValue, newPhoneValue)

            // Closes right after the request is handed off, without waiting for its outcome.
            finish() // Close the activity.
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Clearing first keeps repeated menu preparation from adding a second OK item.
        menu.clear()
        menu.add(0, R.string.common_ok, 0, R.string.common_ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onPrepareOptionsMenu(menu)
    }

    private fun clearInput(v: View) {
        // The watcher fires on this, hiding the clear button and resetting the counter to "0/max".
        binding.inputField.setText("")
    }
}
