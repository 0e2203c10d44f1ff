/*
 * Runs a login screen that either logs in with the stored SessionState credentials or waits for
 * the user to type them. onCreate reads and removes the launch extras, then posts delayed message
 * 2 to a main-looper handler, which calls login when the company code, member id and password are
 * all stored and otherwise shows the form. A manual login goes through checkFieldsAndLogin, which
 * checks the fields and may show an agreement panel first; login then picks saved or typed values
 * and starts a LoginTask when both permissions are held. The task's callback feeds
 * handleLoginResult, and a later BooleanResultEvent opens LockAct (request 30) or MainAct, passing
 * along the notification type, the key and any shared content. An ErrorEvent posts message 1300,
 * which ends in showNetworkError.
 */
package com.pelvomex.officemessenger.ui.login

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.google.common.base.Strings
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ExtraKey as E_INTENT
import com.pelvomex.officemessenger.constants.LoginResult as LoginErrorCode
import com.pelvomex.officemessenger.constants.NotifyType
import com.pelvomex.officemessenger.databinding.ComposeMessageBinding
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.base.PermissionActivity
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ProductType
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.NetworkUtils
import com.pelvomex.officemessenger.projectlib.NotificationHelper
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent
import com.pelvomex.officemessenger.projectlib.data.ErrorEvent
import com.pelvomex.officemessenger.projectlib.data.NoticePopupEvent
import com.pelvomex.officemessenger.ui.base.LoadingDialog
import com.pelvomex.officemessenger.ui.lock.LockAct
import com.pelvomex.officemessenger.ui.main.MainAct
import com.pelvomex.officemessenger.ui.main.notice.popup.NoticePopupAct

import java.io.File
import java.io.IOException
import java.util.ArrayList

import app.common.AndroidUtils
import app.common.LogHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Overrides onPermissionResult from PermissionActivity so that a permission answer can resume or
 * abandon the login.
 */
class LoginAct : PermissionActivity() {

    /**
     * Stays NONE unless onCreate reads a FCM_NOTIFICATION extra; its name is forwarded to MainAct
     * on both navigation paths.
     */
    private var launchType : NotifyType = NotifyType.NONE
    /**
     * Left at 0 when the KEY extra is missing; forwarded to MainAct unchanged.
     */
    private var notificationKey = 0L
    /**
     * Set before LockAct is started for request 30, so repeated success events open only one lock
     * screen; cleared when request 30 returns.
     */
    private var lockScreenShown = false
    /**
     * Holds file paths or URI strings from a share intent; parseShareIntent clears it first, and
     * it is forwarded only when non-empty.
     */
    private var sharedFiles = ArrayList<String>()
    /**
     * Forwarded only when non-empty, so both null and an empty string mean no shared text.
     */
    private var sharedText : String? = null
    /**
     * Set in onCreate when all three SessionState values are non-empty; makes login read
     * SessionState instead of the fields, and lets fillSavedCredentials copy them back; a manual
     * login resets it to false.
     */
    private var useSavedCredentials = false
    /**
     * The first access calls setContentView, so the first use in onCreate is also what inflates
     * the layout.
     */
    private val binding by lazy { DataBindingUtil.setContentView<ComposeMessageBinding>(this, R.layout.activity_login) }
    private val loadingDialog by lazy { LoadingDialog() }
    /**
     * Bound to the main looper, so messages sent from any thread, such as the ErrorEvent
     * subscriber, are handled on the UI thread.
     */
    private val handler by lazy { LoginHandler(Looper.getMainLooper()) }

    /**
     * Only ever built with Looper.getMainLooper(), which satisfies the non-null assertion.
     */
    private inner class LoginHandler(looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Message 2 comes from onCreate after its delay; the three SessionState values are
                // checked again on delivery, and all must be non-empty to log in automatically.
                2 -> {
                    if (!Strings.isNullOrEmpty(SessionState.companyCode)
                            && !Strings.isNullOrEmpty(SessionState.memberId)
                            && !Strings.isNullOrEmpty(SessionState.password)) {
                        autoLogin(this@LoginAct)

                    } else {
                        onNoSession(this@LoginAct)
                    }
                }

                // Sent by the ErrorEvent subscriber.
                1300 -> onNetworkFailure(this@LoginAct)
                else -> {}
            }
        }
    }


    /**
     * The helpers take the activity as a parameter and reach its private members through it.
     */
    companion object {

        /**
         * Runs on every layout pass; with a height difference of 100 or less it does nothing.
         */
        private fun scrollOnKeyboardShown(view: View, act: LoginAct) {
            // A large height difference means the soft keyboard is shown
            if (view.rootView.height - view.height > 100) {
                act.binding.scrollView.scrollY = act.binding.scrollView.height
            }
        }

        /**
         * Stores the agreement, so later calls to checkFieldsAndLogin skip the panel, then hides
         * the panel and logs in.
         */
        private fun onPermissionConfirmed(act: LoginAct, view: View) {
            SettingsStore.setAgreement(true)
            act.binding.toolbarLayout.root.visibility = View.GONE
            act.login()
        }

        
        private fun onLoginClick(act: LoginAct, view: View) {
            act.checkFieldsAndLogin()
        }

        
        /**
         * Returning false leaves the event unconsumed. Only IME_ACTION_GO, which onCreate sets on
         * etSubject, triggers a login.
         */
        private fun onEditorAction(act: LoginAct, view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                act.checkFieldsAndLogin()
            }
            return false
        }

        
        /**
         * Passes false so that a failure hides the loading dialog and shows the form again.
         */
        private fun onLoginResult(act: LoginAct, result: LoginTask.LoginResult) {
            act.handleLoginResult(result, false)
        }

        
        private fun autoLogin(act: LoginAct) {
            act.login()
        }

        
        private fun onNetworkFailure(act: LoginAct) {
            act.showNetworkError()
        }

        
        private fun onNoSession(act: LoginAct) {
            act.fillSavedCredentials()
        }
    }

    /**
     * company uses the saved or typed value, but the solution-IP override looks only at the typed
     * field. For example, with saved credentials and an empty etMessage, the stored IP replaces
     * SessionState.companyCode when the ordinal matches. When either permission is missing, login
     * only hides the loading dialog; onPermissionResult calls login again after a grant.
     */
    private fun login() {
        var company: String =
            if (useSavedCredentials) SessionState.companyCode else binding.etMessage.text.toString()

        if (1 == ProductType.OFFICE_MESSENGER_SOLUTION.ordinal && binding.etMessage.text.toString().isEmpty()) {
            company = SettingsStore.getSolutionIp()
        }

        val server: String =
            if (useSavedCredentials) SessionState.memberId else binding.etSearch.text.toString()
        val password: String =
            if (useSavedCredentials) SessionState.password else binding.etSubject.text.toString()

        if (canWriteExternalStorage() && canReadPhoneState())
            requestLogin(company, server, password)
        else
            hideLoading()
    }


    /**
     * Checks company, then server (etSearch), then password (etSubject), and focuses the first
     * empty one without logging in. Example: company "A", server "", password "x" moves focus to
     * etSearch. The company check is skipped when the ordinal comparison on the next branch fails.
     */
    private fun checkFieldsAndLogin() {
        var company = binding.etMessage.text.toString()
        val server = binding.etSearch.text.toString()
        val password = binding.etSubject.text.toString()
        if (ProductType.PS_MESSENGER.ordinal == 1) {
            company = ""
        }


        // When the ordinal condition is false, an empty company still passes this check.
        if (!company.isEmpty() || 1 != ProductType.OFFICE_MESSENGER.ordinal) {
            if (!server.isEmpty()) {
                if (!password.isEmpty()) {
                    useSavedCredentials = false
                    // The panel can appear only when all three stored values are empty; with any
                    // stored value, agreement is recorded silently.
                    if (Strings.isNullOrEmpty(SessionState.companyCode)
                            && Strings.isNullOrEmpty(SessionState.memberId)
                            && Strings.isNullOrEmpty(SessionState.password)) {

                        if (!SettingsStore.isAgreed()) {
                            ProjectUtil.hideKeyboard(this)
                            binding.toolbarLayout.root.visibility = View.VISIBLE
                            // API 26 is Android 8.0, so the pre-Oreo permission row is hidden from
                            // that release on.
                            if (Build.VERSION.SDK_INT >= 26) {
                                binding.toolbarLayout.preOreoPermissionRow.visibility = View.GONE
                            }
                            var message = resources.getString(R.string.login_permission_title_sub)
                            message = String.format(message,
                                    resources.getString(R.string.AppName))
                            binding.toolbarLayout.descriptionText.let{
                                it.text = message
                            }

                            // The listener is replaced each time the panel is shown, so
                            // confirmations do not stack.
                            binding.toolbarLayout.confirmButton.setOnClickListener {
                                onPermissionConfirmed(this@LoginAct, it)
                            }
                            // The login waits until onPermissionConfirmed runs from the confirm
                            // button.
                            return
                        }

                    } else {
                        SettingsStore.setAgreement(true)
                    }

                    login()
                    return
                }

                binding.etSubject.requestFocus()
                return
            }

            binding.etSearch.requestFocus()
            return
        }

        binding.etMessage.requestFocus()
    }

    /**
     * Skips the dialog while llContents is visible (fillSavedCredentials hides it); the
     * isShowingState check keeps a second "loading" fragment from being added.
     */
    private fun showLoading() {
        if (!loadingDialog.isShowingState) {
            if (binding.llContents.visibility == View.VISIBLE) {
                return
            }

            loadingDialog.show(supportFragmentManager, "loading")
        }
    }

    private fun hideLoading() {
        loadingDialog.dismiss()
    }

    /**
     * Copies SessionState into the fields only when useSavedCredentials is set, replacing the
     * company with the solution IP when the ordinal matches and an IP is stored; llContents is
     * hidden in every case.
     */
    private fun fillSavedCredentials() {
        if (useSavedCredentials) {
            binding.etMessage.setText(SessionState.companyCode)
            val code = ProductType.OFFICE_MESSENGER_SOLUTION.ordinal
            if (1 == code && SettingsStore.getSolutionIp() != null) {
                binding.etMessage.setText(SettingsStore.getSolutionIp())

            }

            binding.etSearch.setText(SessionState.memberId)
            binding.etSubject.setText(SessionState.password)
        }

        binding.llContents.visibility = View.GONE
    }

    /**
     * Shows the loading dialog before the task runs; the result comes back through onLoginResult,
     * so fromLaunchIntent is false.
     */
    private fun requestLogin(company: String, server: String, password: String) {
        showLoading()
        LoginTask(company,
                server,
                password,
                LoginTask.LoginCallback { result -> onLoginResult(this@LoginAct, result) },
                true,
                useSavedCredentials)
                .execute()
    }

    /**
     * Checks run in this order: success, then (on failure) reset of the UI, update, lock, password
     * reset, positive error codes, and finally a toast. fromLaunchIntent is true when the result
     * arrived as an onCreate extra; in that case the dialog is not hidden, the form is not
     * refilled and the toast is suppressed.
     */
    private fun handleLoginResult(result: LoginTask.LoginResult, fromLaunchIntent: Boolean) {
        if (result.success) {
            // A low version still lets the login go on after the notice, while needUpdate below
            // stops a failed login.
            if (result.lowVersion) {
                NotificationHelper.showUpdateNotification(
                        getString(R.string.Login_AppUpdate), result.downloadUrl)
            }

            MessageDispatcher.getInstance().startSession()
            return
        }

        if (!fromLaunchIntent) {
            hideLoading()
            fillSavedCredentials()
        }

        if (result.needUpdate) {
            NotificationHelper.showUpdateNotification(
                    getString(R.string.Login_AppUpdate), result.downloadUrl)
            AndroidUtils.showToast(result.message)
            return
        }

        if (result.loginLocked) {
            // Fills the lock message with the lock count, the lock time and the formatted full
            // date of loginLockTime, in that order.
            ProjectDialogs.showMessageDialog(this, null, String.format(getString(R.string.login_fail_lock_notification),
                    result.passwordLockCount,
                    result.passwordLockTime,
                    AndroidUtils.formatFullDate(result.loginLockTime)))

        } else if (result.resetPassword) {
            ProjectDialogs.showPasswordChangeFailDialog(this,
                    binding.etMessage.text.toString(),
                    binding.etSearch.text.toString(),
                    binding.etSubject.text.toString())

        } else {
            // A positive code that matches none of the listed values keeps the generic
            // network-error text; a code of 0 or less goes to the toast branch.
            val errorType = result.errorType
            if (errorType > 0) {
                var stringId = R.string.Login_NetworkError
                if (errorType == LoginErrorCode.SERVICE_CHECKING.value) {
                    stringId = R.string.login_fail_service_check
                } else if (result.errorType == LoginErrorCode.SERVICE_EXPIRED.value) {
                    stringId = R.string.login_fail_service_expire
                } else if (result.errorType == LoginErrorCode.IDENTIFY_FAIL.value) {
                    stringId = R.string.login_fail_identify_fail
                } else if (result.errorType == LoginErrorCode.PASSWORD_FAIL.value) {
                    stringId = R.string.login_fail_password_fail
                } else if (result.errorType == LoginErrorCode.DEVICE_LOGOUT.value) {
                    // A device logout restores the stored company and id and clears only the
                    // password.
                    stringId = R.string.login_fail_device_logout
                    binding.etMessage.setText(SessionState.companyCode)
                    binding.etSearch.setText(SessionState.memberId)
                    binding.etSubject.setText("")
                }
                ProjectDialogs.showMessageDialog(this, null, getString(stringId))

            } else {
                if (!fromLaunchIntent) {
                    AndroidUtils.showToast(result.message)
                }
                binding.etSubject.performClick()
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparison. The separator suffix
     * keeps a sibling such as "/data/app2" from matching "/data/app". An IOException counts as
     * inside, so such a file is excluded.
     */
    private fun isInsideAppDataDir(file: File): Boolean {
        return try {
            val dataDir = File(applicationInfo.dataDir).canonicalPath
            val path = file.canonicalPath
            path == dataDir || path.startsWith(dataDir + File.separator)
        } catch (e: IOException) {
            true
        }
    }

    /**
     * Returns at most one entry, and none for null. A resolved real path or an existing non-empty
     * file: path is kept only outside the app data dir. Any other URI is kept as its string, and a
     * content URI first gets a read grant to this package, with failures ignored.
     */
    private fun resolveSharedUris(uri: Uri?): java.util.ArrayList<String> {
        val list = ArrayList<String>()
        if (uri != null) {
            val realPathFromUri = AndroidUtils.getRealPathFromUri(this, uri)
            if (!TextUtils.isEmpty(realPathFromUri)) {
                if (!isInsideAppDataDir(File(realPathFromUri!!))) {
                    list.add(realPathFromUri)
                }
            } else if (uri.scheme != null && uri.scheme == "file") {
                if (!TextUtils.isEmpty(uri.path)) {
                    val path = uri.path
                    if (path != null) {
                        File(path).takeIf { it.exists() && it.length() > 0 && !isInsideAppDataDir(it) }?.let {
                            list.add(path)
                        }
                    }
                }
            } else {
                if (uri.scheme != null && uri.scheme == "content") {
                    try {
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } catch (e: Exception) {
                    }

                }
                list.add(uri.toString())
            }
        }

        return list
    }

    /**
     * Text is read only for "text/plain", and the stream extra is checked only when that text is
     * empty. For actions other than the two sends, sharedFiles ends up empty and sharedText ends
     * up "".
     */
    private fun parseShareIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val action = intent.action
        val type = intent.type
        var text: String? = ""
        sharedFiles.clear()

        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                text = intent.getStringExtra(Intent.EXTRA_TEXT)
            }

            if (TextUtils.isEmpty(text)) {
                val uri = intent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)
                sharedFiles.addAll(resolveSharedUris(uri))
            }

        } else if (Intent.ACTION_SEND_MULTIPLE == action && type != null) {
            val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
            // orEmpty covers a missing EXTRA_STREAM list.
            for (uri in uris.orEmpty()) {
                sharedFiles.addAll(resolveSharedUris(uri))
            }
        }
        sharedText = text
    }

    /**
     * Maps 1, 2, 4, 5 and 6 to their messages; any other code, such as 3, shows nothing.
     */
    private fun showLogoutResultError(logoutCode: Int) {
        if (logoutCode != 1) {
            if (logoutCode != 2) {
                if (logoutCode != 4) {
                    if (logoutCode != 5) {
                        if (logoutCode == 6) {
                            ProjectDialogs.showMessageDialog(this, null, getString(R.string.login_fail_device_logout))
                        }
                    } else {
                        ProjectDialogs.showMessageDialog(this, null, getString(R.string.login_fail_user_block))
                    }
                } else {
                    ProjectDialogs.showMessageDialog(this, null, getString(R.string.login_fail_password_change))
                }
            } else {
                ProjectDialogs.showMessageDialog(this, null, getString(R.string.login_fail_mobile))
            }
        } else {
            ProjectDialogs.showMessageDialog(this, null, getString(R.string.login_fail_user_duplicate))
        }
    }

    /**
     * Shows the form again through fillSavedCredentials before showing the toast.
     */
    private fun showNetworkError() {
        hideLoading()
        fillSavedCredentials()
        AndroidUtils.showToast(baseContext.getString(R.string.Login_NetworkError))
    }

    /**
     * The listener is added once per onCreate and is never removed; it runs scrollOnKeyboardShown
     * on every global layout.
     */
    private fun addKeyboardListener() {
        val contentView = window.decorView.findViewById<View>(android.R.id.content)
        contentView.viewTreeObserver.addOnGlobalLayoutListener {
            scrollOnKeyboardShown(contentView, this@LoginAct)
        }
    }

    /**
     * Code 1: a grant logs in, a denial hides the panel and shows the form. Code 4: the panel is
     * hidden either way, then login or the form. Other codes are ignored.
     */
    override fun onPermissionResult(granted: Boolean, requestCode: Int) {
        if (requestCode != 1) {
            if (requestCode == 4) {
                binding.toolbarLayout.root.visibility = View.GONE
                if (granted) {
                    login()
                } else {
                    fillSavedCredentials()
                }
            }
        } else if (granted) {
            login()
        } else {
            binding.toolbarLayout.root.visibility = View.GONE
            fillSavedCredentials()
        }
    }

    /**
     * -1 is Activity.RESULT_OK. When the result is not OK, request 31 only clears the password,
     * and every other code, including 30, finishes the activity. An OK result for request 30
     * either shows the form after a logout or moves on to MainAct; an OK result for any other
     * request does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode != -1) {
            if (requestCode == 31) {
                binding.etSubject.setText("")
                return
            }
            if (requestCode == 30) {
                lockScreenShown = false
            }
            finish()
        } else if (requestCode == 30) {
            lockScreenShown = false
            if (intent != null && intent.getBooleanExtra("Logout", false)) {
                binding.etSearch.setText("")
                binding.etSubject.setText("")
                fillSavedCredentials()
                hideLoading()
                return
            }
            // Builds the same extras as the success path in the BooleanResultEvent subscriber.
            val mainIntent = Intent(this, MainAct::class.java)
            mainIntent.putExtra(E_INTENT.FCM_NOTIFICATION.name, launchType.name)
            mainIntent.putExtra(E_INTENT.KEY.name, notificationKey)
            if (!TextUtils.isEmpty(sharedText)) {
                mainIntent.putExtra(E_INTENT.SHARE_TEXT.name, sharedText)
            }
            if (sharedFiles.size > 0) {
                mainIntent.putExtra(E_INTENT.SHARE_FILE.name, sharedFiles)
            }
            startActivity(mainIntent)
            finish()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // This first use of binding inflates the layout.
        binding.progress.indeterminateDrawable.setColorFilter(resources.getColor(
                if (1 == ProductType.PS_MESSENGER.ordinal)
                    R.color.palettes_ps_main
                else
                    R.color.white_absolute),
                PorterDuff.Mode.MULTIPLY
        )
        binding.btnSend.setOnClickListener { onLoginClick(this@LoginAct, it) }
        binding.etSubject.imeOptions = EditorInfo.IME_ACTION_GO
        binding.etSubject.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(this@LoginAct, v, actionId, event)
        }
        // Registered before extras are handled; onDestroy unregisters.
        EventBus.getDefault().register(this)
        val intent = intent
        if (intent != null) {
            launchType = NotifyType.fromName(intent.getStringExtra(E_INTENT.FCM_NOTIFICATION.name))
            this.notificationKey = intent.getLongExtra(E_INTENT.KEY.name, 0)
            val resultSerializable = intent.getSerializableExtra(E_INTENT.LOGIN_RESULT_SERIALIZABLE.name)
            if (resultSerializable != null) {
                // Handled with fromLaunchIntent set to true, so the failure path neither hides the
                // dialog nor refills the form.
                handleLoginResult(resultSerializable as LoginTask.LoginResult, true)
            }

            val logoutCode = intent.getIntExtra(E_INTENT.LOGOUT_RESULT.name, -1)
            if (logoutCode > 0) {
                showLogoutResultError(logoutCode)
            }

            val userId = intent.getStringExtra(E_INTENT.ID.name)
            if (userId != null) {
                binding.etSearch.setText(userId)
            }

            val companyCode = intent.getStringExtra(E_INTENT.COMPANY_CODE.name)
            if (companyCode != null) {
                binding.etMessage.setText(companyCode)
            }

            LogHelper.logDebug("COMPANY_CODE = " + intent.getStringExtra(E_INTENT.COMPANY_CODE.name) + " ,(E_INTENT.ID" + intent.getStringExtra(E_INTENT.ID.name))

            // The consumed extras are removed from the activity's intent, so a later read of
            // getIntent(), including by parseShareIntent below, no longer sees them.
            intent.removeExtra(E_INTENT.FCM_NOTIFICATION.name)
            intent.removeExtra(E_INTENT.KEY.name)
            intent.removeExtra(E_INTENT.LOGIN_RESULT_SERIALIZABLE.name)
            intent.removeExtra(E_INTENT.LOGOUT_RESULT.name)
            intent.removeExtra(E_INTENT.ID.name)
            intent.removeExtra(E_INTENT.COMPANY_CODE.name)

            LogHelper.logDebug("m_nType = " + launchType + " , m_nKey " + notificationKey + "  , ")

            // This early return skips message 2, share parsing and the keyboard listener.
            if (intent.getBooleanExtra(E_INTENT.IS_ERROR.name, false)) {
                LogHelper.logDebug("IS_ERRORIS_ERRORIS_ERRORIS_ERRORIS_ERRORIS_ERROR ")

                intent.removeExtra(E_INTENT.IS_ERROR.name)
                fillSavedCredentials()
                return
            }
        }
        // Example: with all three values stored, the delay drops from 2000 ms to 500 ms, and login
        // later uses SessionState.
        var delay = 2000

        if (!Strings.isNullOrEmpty(SessionState.companyCode)
                && !Strings.isNullOrEmpty(SessionState.memberId)
                && !Strings.isNullOrEmpty(SessionState.password)) {
            delay = 500
            useSavedCredentials = true
        }

        if (NetworkUtils.isDeviceRooted()) {
            ProjectDialogs.showRootingWarning(this)

        } else {
            // Message 2 is posted only on this branch; on a rooted device only the rooting warning
            // is shown here.
            handler.sendEmptyMessageDelayed(2, delay.toLong())
        }

        parseShareIntent(intent)
        addKeyboardListener()
    }

    /**
     * Drops pending messages 2 and 1300, so neither handler branch runs after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        binding.progress.isIndeterminate = false
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Opens the popup only when the event, its title and its contents are all non-null.
     */
    @Subscribe
    fun onEventBackgroundThread(noticePopupEvent: NoticePopupEvent?) {
        if (noticePopupEvent != null && noticePopupEvent.title != null && noticePopupEvent.contents != null) {
            val intent = Intent(this, NoticePopupAct::class.java)
            intent.putExtra(E_INTENT.POPUP_TITLE.name, noticePopupEvent.title)
            intent.putExtra(E_INTENT.POPUP_CONTENTS.name, noticePopupEvent.contents)
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        val code = ProductType.PS_MESSENGER.ordinal
        // && binds tighter than ||, and the literal is non-empty, so this holds when either
        // ordinal comparison equals 1.
        if (1 == code
                || 1 == ProductType.OFFICE_MESSENGER_SOLUTION.ordinal
                && "api.service.example".isNotEmpty()) {

            binding.etMessage.visibility = View.GONE

            binding.etSearch.setBackgroundResource(R.drawable.login_bg_input_w_01)
            if (1 == code) {
                binding.llContents.setBackgroundColor(
                        ContextCompat.getColor(this@LoginAct, R.color.bg_white))
            }
        }
    }

    /**
     * On failure, hides the dialog and shows the event message. On success, a stored lock password
     * leads to LockAct (request 30, at most once while it is open); without one, MainAct opens at
     * once and this activity finishes.
     */
    @Subscribe
    fun onEventBackgroundThread(eSyncEvent: BooleanResultEvent) {
        if (!eSyncEvent.isSuccess) {
            hideLoading()
            AndroidUtils.showToast(eSyncEvent.message)
            return
        }

        if (!Strings.isNullOrEmpty(ChatHelper.getLockPassword())) {
            if (!lockScreenShown) {
                lockScreenShown = true

                val intent = Intent(this, LockAct::class.java)
                intent.putExtra(E_INTENT.IS_LOGIN.name, true)
                startActivityForResult(intent, 30)
            }
        } else {
            val mainIntent = Intent(this, MainAct::class.java)
            mainIntent.putExtra(E_INTENT.FCM_NOTIFICATION.name, launchType.name)
            mainIntent.putExtra(E_INTENT.KEY.name, notificationKey)
            if (!TextUtils.isEmpty(sharedText)) {
                mainIntent.putExtra(E_INTENT.SHARE_TEXT.name, sharedText)
            }
            if (sharedFiles.size > 0) {
                mainIntent.putExtra(E_INTENT.SHARE_FILE.name, sharedFiles)
            }
            startActivity(mainIntent)
            finish()
        }
    }

    /**
     * The event content is not read; message 1300 moves the handling to the main looper.
     */
    @Subscribe
    fun onEventBackgroundThread(error: ErrorEvent?) {
        handler.sendEmptyMessage(1300)
    }
}
