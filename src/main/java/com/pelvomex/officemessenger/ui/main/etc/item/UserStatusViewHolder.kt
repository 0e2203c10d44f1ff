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

        // Listeners are attached before isChecked is assigned below, so those assignments call
        // them. The handlers compare against the stored value and do nothing when it is unchanged.
        binding.d.setOnCheckedChangeListener { cb, isChecked -> onPushToggled(cb, isChecked) }
        binding.b.setOnClickListener { v -> showStatusDialog(this, v) }
        binding.c.setOnCheckedChangeListener { cb, isChecked -> onMailToggled(cb, isChecked) }

        val state = ProjectCache.getMember(SessionState.getCallId()).state
        // Each Connect and Disconnect pair shares one label. PC, Mobile, Logout, LeftSeat, Push
        // and any other state all show the online label.
        when (state) {
            PresenceStatus.PC -> binding.f.setText(R.string.user_state_online)
            PresenceStatus.Mobile -> binding.f.setText(R.string.user_state_online)
            PresenceStatus.Logout -> binding.f.setText(R.string.user_state_online)
            PresenceStatus.LeftSeat -> binding.f.setText(R.string.user_state_online)
            PresenceStatus.Task_Connect -> binding.f.setText(R.string.user_state_busy)
            PresenceStatus.Task_Disconnect -> binding.f.setText(R.string.user_state_busy)
            PresenceStatus.Conference_Connect -> binding.f.setText(R.string.user_state_meeting)
            PresenceStatus.Conference_Disconnect -> binding.f.setText(R.string.user_state_meeting)
            PresenceStatus.Outside_Connect -> binding.f.setText(R.string.user_state_outside)
            PresenceStatus.Outside_Disconnect -> binding.f.setText(R.string.user_state_outside)
            PresenceStatus.Leave_Connect -> binding.f.setText(R.string.user_state_vacation)
            PresenceStatus.Leave_Disconnect -> binding.f.setText(R.string.user_state_vacation)
            PresenceStatus.Home_Connect -> binding.f.setText(R.string.user_state_home_job)
            PresenceStatus.Home_Disconnect -> binding.f.setText(R.string.user_state_home_job)
            PresenceStatus.Push -> binding.f.setText(R.string.user_state_online)
            else -> binding.f.setText(R.string.user_state_online)
        }


        // c follows getHasData. d is enabled by getHasData but checked from isInitialized.
        binding.c.isChecked = SessionState.hasData()
        binding.d.isEnabled = SessionState.hasData()
        binding.e.isEnabled = SessionState.hasData()
        binding.d.isChecked = SessionState.isInitialized()
        // a and g are never both visible; both are keyed on c's checked state.
        binding.a.visibility = if (binding.c.isChecked) View.VISIBLE else View.GONE
        binding.g.visibility = if (binding.c.isChecked) View.GONE else View.VISIBLE

    }

    private fun onPushToggled(cb: CompoundButton, isChecked: Boolean) {
        // Stores and pushes settings only on a real change, so rebinding with the stored value
        // never calls updateSettings.
        if (isChecked != SessionState.isInitialized()) {
            SessionState.setInitialized(isChecked)
            MessageDispatcher.getInstance().updateSettings()
        }
    }

    private fun onMailToggled(cb: CompoundButton, isChecked: Boolean) {
        // Same guard as onPushToggled, applied to the getHasData flag.
        if (isChecked != SessionState.hasData()) {
            SessionState.setHasData(isChecked)
            MessageDispatcher.getInstance().updateSettings()
        }
    }

    private fun showStatusDialog(holder: UserStatusViewHolder, v: View) {
        UserStatusDialog().show(holder.activity.supportFragmentManager, "Modal")
    }
}
