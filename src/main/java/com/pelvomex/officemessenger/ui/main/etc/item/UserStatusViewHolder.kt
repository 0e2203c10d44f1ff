/*
 * Shows the signed-in member's presence label and two switches backed by SessionState
 * do-not-disturb flags. bind sets the listeners first and then loads the switch states. Each
 * handler writes to SessionState and calls MessageDispatcher.updateSettings only when the new
 * value differs from the stored one. Tapping the status area opens UserStatusDialog.
 */
package com.pelvomex.officemessenger.ui.main.etc.item

import android.view.View
import android.widget.CompoundButton

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.PresenceStatus
import com.pelvomex.officemessenger.databinding.UserStatusBinding
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.main.etc.EtcAdapter
import com.pelvomex.officemessenger.ui.main.etc.UserStatusDialog

class UserStatusViewHolder(
    private val activity: FragmentActivity,
    private val binding: UserStatusBinding,
    linkListAdapter: EtcAdapter
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(position: Int) {

        // The listeners are set before the isChecked assignments below, so those assignments can
        // fire them. The handlers then find the value equal to SessionState and do nothing. For
        // example, with isDnd() true, setting mailSwitch to true calls onMailToggled(true), which
        // matches the stored value and returns without a write.
        binding.pushSwitch.setOnCheckedChangeListener { cb, isChecked -> onPushToggled(cb, isChecked) }
        binding.statusLayout.setOnClickListener { v -> showStatusDialog(this, v) }
        binding.mailSwitch.setOnCheckedChangeListener { cb, isChecked -> onMailToggled(cb, isChecked) }

        val state = ProjectCache.getMember(SessionState.getMemberKey()).state
        // PC, Mobile, Logout, LeftSeat, Push and any unlisted state all show the online label.
        // Each Connect/Disconnect pair shares one label: busy, meeting, outside, vacation or home
        // job.
        when (state) {
            PresenceStatus.PC -> binding.statusText.setText(R.string.user_state_online)
            PresenceStatus.Mobile -> binding.statusText.setText(R.string.user_state_online)
            PresenceStatus.Logout -> binding.statusText.setText(R.string.user_state_online)
            PresenceStatus.LeftSeat -> binding.statusText.setText(R.string.user_state_online)
            PresenceStatus.Task_Connect -> binding.statusText.setText(R.string.user_state_busy)
            PresenceStatus.Task_Disconnect -> binding.statusText.setText(R.string.user_state_busy)
            PresenceStatus.Conference_Connect -> binding.statusText.setText(R.string.user_state_meeting)
            PresenceStatus.Conference_Disconnect -> binding.statusText.setText(R.string.user_state_meeting)
            PresenceStatus.Outside_Connect -> binding.statusText.setText(R.string.user_state_outside)
            PresenceStatus.Outside_Disconnect -> binding.statusText.setText(R.string.user_state_outside)
            PresenceStatus.Leave_Connect -> binding.statusText.setText(R.string.user_state_vacation)
            PresenceStatus.Leave_Disconnect -> binding.statusText.setText(R.string.user_state_vacation)
            PresenceStatus.Home_Connect -> binding.statusText.setText(R.string.user_state_home_job)
            PresenceStatus.Home_Disconnect -> binding.statusText.setText(R.string.user_state_home_job)
            PresenceStatus.Push -> binding.statusText.setText(R.string.user_state_online)
            else -> binding.statusText.setText(R.string.user_state_online)
        }


        // c follows isDnd. d is enabled by isDnd but checked from isDndIm.
        binding.mailSwitch.isChecked = SessionState.isDnd()
        binding.pushSwitch.isEnabled = SessionState.isDnd()
        binding.pushLabel.isEnabled = SessionState.isDnd()
        binding.pushSwitch.isChecked = SessionState.isDndIm()
        // The layouts read back mailSwitch.isChecked, which was just set from isDnd(), so only one
        // of the two layouts is ever visible.
        binding.mailOnLayout.visibility = if (binding.mailSwitch.isChecked) View.VISIBLE else View.GONE
        binding.mailOffLayout.visibility = if (binding.mailSwitch.isChecked) View.GONE else View.VISIBLE

    }

    /**
     * Only a real change is saved and sent to MessageDispatcher, so reapplying the stored value
     * during bind causes no update.
     */
    private fun onPushToggled(cb: CompoundButton, isChecked: Boolean) {
        if (isChecked != SessionState.isDndIm()) {
            SessionState.setDndIm(isChecked)
            MessageDispatcher.getInstance().updateSettings()
        }
    }

    /**
     * Besides saving the flag, this mirrors what bind does for the push switch, its label and the
     * two layouts, so the row stays consistent without a rebind. The push switch keeps its checked
     * state and is only enabled or disabled.
     */
    private fun onMailToggled(cb: CompoundButton, isChecked: Boolean) {
        if (isChecked != SessionState.isDnd()) {
            SessionState.setDnd(isChecked)
            binding.pushSwitch.isEnabled = isChecked
            binding.pushLabel.isEnabled = isChecked
            binding.mailOnLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
            binding.mailOffLayout.visibility = if (isChecked) View.GONE else View.VISIBLE
            MessageDispatcher.getInstance().updateSettings()
        }
    }

    private fun showStatusDialog(holder: UserStatusViewHolder, v: View) {
        // The dialog is shown with the tag "Modal". This holder sets statusText only inside bind,
        // so a new status shows in the row only after bind runs again.
        UserStatusDialog().show(holder.activity.supportFragmentManager, "Modal")
    }
}
