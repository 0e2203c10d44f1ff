/*
 * Lets the user pick a presence status from a dialog of six rows. createStatusView checks the
 * radio that matches the member's current state in ProjectCache. It then wires each row to a
 * handler that checks its radio, sends the chosen PresenceStatus through the MessageDispatcher
 * singleton and closes the dialog. The states read back are finer-grained than the ones sent, so
 * each Connect and Disconnect pair marks a single radio.
 */
package com.pelvomex.officemessenger.ui.main.etc

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.PresenceStatus
import com.pelvomex.officemessenger.databinding.MenuCheckBindingBase
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.sync.MessageDispatcher

class UserStatusDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached when the dialog is built.
        return AlertDialog.Builder(activity!!)
                .setView(createStatusView()).create().also {
                    // A back press closes the dialog without sending any status.
                    it.setCancelable(true)
                }

    }

    private fun createStatusView(): View {
        // Inflated with a null parent because the AlertDialog supplies the container.
        val binding =
                DataBindingUtil.inflate<MenuCheckBindingBase>(LayoutInflater.from(
                        context), R.layout.dialog_user_status, null, false)
        // Looks up the current member by the session's member key and maps its state onto one
        // radio; any state not listed leaves every radio unchecked.
        when (ProjectCache.getMember(SessionState.memberKey).state) {
            // PC, Mobile, Logout, LeftSeat and Push all count as online in this dialog.
            PresenceStatus.PC, PresenceStatus.Mobile, PresenceStatus.Logout, PresenceStatus.LeftSeat, PresenceStatus.Push -> {
                binding.onlineRadio.isChecked = true
            }
            PresenceStatus.Task_Connect, PresenceStatus.Task_Disconnect -> {
                binding.taskRadio.isChecked = true
            }
            PresenceStatus.Conference_Connect, PresenceStatus.Conference_Disconnect -> {
                binding.conferenceRadio.isChecked = true
            }
            PresenceStatus.Outside_Connect, PresenceStatus.Outside_Disconnect -> {
                binding.outsideRadio.isChecked = true
            }
            PresenceStatus.Leave_Connect, PresenceStatus.Leave_Disconnect -> {
                binding.leaveRadio.isChecked = true
            }
            PresenceStatus.Home_Connect, PresenceStatus.Home_Disconnect -> {
                binding.homeRadio.isChecked = true
            }
            else -> {
            }
        }
        // The whole row takes the click, not just its radio; each handler gets the binding and
        // this dialog so it can mark the radio and dismiss.
        binding.onlineRow.setOnClickListener { onOnlineClicked(binding, this, it) }
        binding.taskRow.setOnClickListener { onTaskClicked(binding, this, it) }
        binding.conferenceRow.setOnClickListener { onConferenceClicked(binding, this, it) }
        binding.outsideRow.setOnClickListener { onOutsideClicked(binding, this, it) }
        binding.leaveRow.setOnClickListener { onLeaveClicked(binding, this, it) }
        binding.homeRow.setOnClickListener { onHomeClicked(binding, this, it) }


        return binding.root
    }

    private fun onOnlineClicked(binding: MenuCheckBindingBase, dialog: UserStatusDialog, view: View?) {
        binding.onlineRadio.isChecked = true
        // Sends the plain Online value rather than one of the device-specific states that mark
        // this radio when reading.
        MessageDispatcher.getInstance().setPresenceState(PresenceStatus.Online)
        // The next opening re-reads the state from the cache rather than keeping this checked
        // radio.
        dialog.dismiss()
    }

    private fun onTaskClicked(binding: MenuCheckBindingBase, dialog: UserStatusDialog, view: View?) {
        binding.taskRadio.isChecked = true
        // Sent as Task; when read back as Task_Connect or Task_Disconnect, both map to taskRadio.
        MessageDispatcher.getInstance().setPresenceState(PresenceStatus.Task)
        dialog.dismiss()
    }

    private fun onConferenceClicked(binding: MenuCheckBindingBase, dialog: UserStatusDialog, view: View?) {
        binding.conferenceRadio.isChecked = true
        MessageDispatcher.getInstance().setPresenceState(PresenceStatus.Conference)
        dialog.dismiss()
    }

    private fun onOutsideClicked(binding: MenuCheckBindingBase, dialog: UserStatusDialog, view: View?) {
        binding.outsideRadio.isChecked = true
        MessageDispatcher.getInstance().setPresenceState(PresenceStatus.Outside)
        dialog.dismiss()
    }

    private fun onLeaveClicked(binding: MenuCheckBindingBase, dialog: UserStatusDialog, view: View?) {
        binding.leaveRadio.isChecked = true
        MessageDispatcher.getInstance().setPresenceState(PresenceStatus.Leave)
        dialog.dismiss()
    }

    private fun onHomeClicked(binding: MenuCheckBindingBase, dialog: UserStatusDialog, view: View?) {
        binding.homeRadio.isChecked = true
        MessageDispatcher.getInstance().setPresenceState(PresenceStatus.Home)
        dialog.dismiss()
    }

}
