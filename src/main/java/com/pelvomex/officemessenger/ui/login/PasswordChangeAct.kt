/*
 * Collects the current password, a new password and its confirmation, checks them in a fixed
 * order, and on success starts a PasswordChangeTask. onCreate reads the company code, id and
 * current password from the launching intent, then sets up the toolbar. The save button handler
 * closes over those three values. The binding is lazy, so its first access in setupActionBar is
 * what sets the content view. The form's titleEdit, contentEdit and recipientEdit fields hold the
 * current, new and confirmation passwords.
 */
package com.pelvomex.officemessenger.ui.login

import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingUtil
import app.common.util.ToastHelper
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.EditFormBinding
import java.util.regex.Pattern

class PasswordChangeAct : AppCompatActivity() {

    /**
     * The first access inflates activity_password_change as the content view, so nothing may touch
     * binding before setupActionBar runs in onCreate.
     */
    private val binding: EditFormBinding by lazy { DataBindingUtil.setContentView(this, R.layout.activity_password_change) }
    /**
     * Requires at least one ASCII letter, one character that is neither letter nor digit, and one
     * digit, with a total length of 9 to 16; for example "abcd1234!" (9 chars) matches, while
     * "abcd12345" fails for lacking a symbol.
     */
    private val passwordPattern = "^(?=.*[a-zA-Z])(?=.*[^a-zA-Z0-9])(?=.*[0-9]).{9,16}$"

    private fun setupActionBar() {
        setSupportActionBar(binding.toolbar)

        // Without a support action bar the activity finishes and returns before any custom view is
        // attached.
        val actionBar: ActionBar? = supportActionBar ?: run {
            finish()
            return
        }

        // Inflated with no parent, so it takes its layout params from the action bar once it is
        // set as the custom view.
        val actionBarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_common, null)
        actionBar!!.setDisplayShowCustomEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.customView = actionBarLayout

        val titleTextView = actionBarLayout.findViewById<AppCompatTextView>(R.id.tvTitle)
        titleTextView.setText(R.string.password_change_title)

        val backButton = actionBarLayout.findViewById<View>(R.id.ibBack)

        backButton.setOnClickListener { onBackClicked(this, it) }
    }

    private fun onBackClicked(activity: PasswordChangeAct, view: View) {
        activity.finish()
    }

    /**
     * Checks stop at the first failure, showing one toast and focusing the related field. They run
     * in order: empty fields, entry differing from the intent password, confirmation mismatch, new
     * equal to old, then the pattern. code and id are asserted non-null only when the request is
     * about to start.
     */
    private fun validateAndChangePassword(activity: PasswordChangeAct, old: String?, code: String?, id: String?, buttonView: View) {
        //연속 클릭 방지
        buttonView.isEnabled = false
        // Re-enables the button after 500 ms whatever the outcome, so taps within that window are
        // ignored, but the task itself is not awaited.
        buttonView.postDelayed(
                { enableView(buttonView) }, 500)
        val oldPassword: String
        val newPassword: String
        val chkPassword: String
        oldPassword = binding.titleEdit.text.toString()
        newPassword = binding.contentEdit.text.toString()
        chkPassword = binding.recipientEdit.text.toString()
        val p = Pattern.compile(passwordPattern) //비밀번호 정규식
        if (TextUtils.isEmpty(oldPassword)) {
            ToastHelper.showToast(activity.getString(R.string.password_change_check_empty))
            binding.titleEdit.requestFocus()
        } else if (TextUtils.isEmpty(newPassword)) {
            ToastHelper.showToast(activity.getString(R.string.password_change_check_empty))
            binding.contentEdit.requestFocus()
        } else if (TextUtils.isEmpty(chkPassword)) {
            ToastHelper.showToast(activity.getString(R.string.password_change_check_empty))
            binding.recipientEdit.requestFocus()
        } else if (oldPassword != old) {
            ToastHelper.showToast(activity.getString(R.string.password_change_check_regEx))
            binding.titleEdit.requestFocus()
        } else if (newPassword != chkPassword) {
            ToastHelper.showToast(activity.getString(R.string.password_change_check_regEx1))
            binding.contentEdit.requestFocus()
        } else if (oldPassword == newPassword) {
            ToastHelper.showToast(activity.getString(R.string.password_change_check_regEx2))
            binding.contentEdit.requestFocus()
        } else if (!p.matcher(newPassword).matches()) {
            ToastHelper.showToast(activity.getString(R.string.password_change_check_regEx3))
            binding.contentEdit.requestFocus()
        } else {
            val task = PasswordChangeTask(activity, code!!, id!!, newPassword)
            // Runs on the shared thread pool rather than the default serial executor.
            @Suppress("DEPRECATION") task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    private fun enableView(v: View) {
        v.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Any of these extras may be null; only code and id are later force-unwrapped, and only
        // once every check has passed.
        val code = intent.getStringExtra(ExtraKey.COMPANY_CODE.toString())
        val id = intent.getStringExtra(ExtraKey.ID.toString())
        val old = intent.getStringExtra(ExtraKey.PASSWORD.toString())

        setupActionBar()
        binding.saveButton.setOnClickListener { validateAndChangePassword(this, old, code, id, it) }
    }
}
