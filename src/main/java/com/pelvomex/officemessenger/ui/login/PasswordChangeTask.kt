/*
 * Sends a password change request for one member on a background thread and reports the outcome on
 * the calling activity. onPreExecute shows a loading dialog. doInBackground encrypts and hashes
 * the new password, posts both with the company code and member id, and turns the JSON reply into
 * a LoginResult, aliased here as PasswordChangeResult. onPostExecute hides the dialog and shows a
 * message. On success, confirming that message clears session, chat and notification state while
 * keeping the member id and company code, then finishes the activity with RESULT_OK.
 */
package com.pelvomex.officemessenger.ui.login

import android.app.Activity
import android.content.DialogInterface
import android.os.AsyncTask
import androidx.appcompat.app.AppCompatActivity
import app.common.HttpRequests
import app.common.JsonParser
import app.common.LogHelper
import app.crypto.HashUtil
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.CryptoHelper
import com.pelvomex.officemessenger.projectlib.NotificationHelper
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProductType
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.ui.base.LoadingDialog
import com.pelvomex.officemessenger.ui.login.LoginTask.LoginResult as PasswordChangeResult

class PasswordChangeTask(mActivity: AppCompatActivity, mCompanyCode: String, mID: String, mPassword: String) : AsyncTask<Void?, Void?, PasswordChangeResult>() {
    private val activity: AppCompatActivity = mActivity
    private val companyCode: String = mCompanyCode
    private val memberId: String = mID
    private val password: String = mPassword

    /**
     * Lazy, so the dialog is first created in onPreExecute, on the main thread.
     */
    private val progressDialog: LoadingDialog by lazy { LoadingDialog() }

    override fun doInBackground(vararg voids: Void?): PasswordChangeResult {
        // Both forms come from the plain password property; the local val on the next line shadows
        // it, so this.password is needed to reach the property.
        val passwordAes: String = CryptoHelper.encryptStringWithDefaultKey(password)
        val password: String = HashUtil.sha256Hex(this.password)

        val requestUrl = "/api/member/changepassword"
        // Password and AESPassword are inserted as the hash and crypto helpers return them, while
        // company code and member id go through urlEncode.
        val httpParam = String.format(
                "CompanyCode=%s&MemberID=%s&Password=%s&AESPassword=%s",
                if (1 == ProductType.OFFICE_MESSENGER_SOLUTION.ordinal) "1" else ProjectUtil.urlEncode(companyCode),
                ProjectUtil.urlEncode(memberId),
                password,
                passwordAes
        )

        val response: String = HttpRequests
                .postForm(
                        OMMan.getAppContext()
                        , PathConfig.apiBaseUrl
                        , requestUrl
                        , httpParam)
        LogHelper.logDebug("PASSWORD CHANGE URL  RESULT : $response::")

        val jsonResponse = JsonParser()
        val result = PasswordChangeResult()
        // A reply that does not parse as a JSON object, an empty one included, is reported as a
        // network error with no server message.
        val successful = jsonResponse.parseObject(response)
        if (!successful) {
            result.success = false
            result.message = OMMan.getAppContext()
                    .getString(R.string.Login_NetworkError)
            return result
        }
        // ErrorMessage is read only on failure, so on success message keeps its default.
        result.success = jsonResponse.getBoolean("Result")
        if (!result.success) {
            result.message = jsonResponse.getString("ErrorMessage")
        }
        return result
    }

    override fun onPostExecute(result: PasswordChangeResult) {
        super.onPostExecute(result)
        // When the activity is finishing or destroyed, returns before dismissing the dialog or
        // showing any message.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        progressDialog.dismiss()
        if (result.success) {
            // Only the success dialog's button leads to the logout steps; the error dialog's
            // button just closes it.
            ProjectDialogs.showMessageDialog(activity, DialogInterface.OnClickListener { di: DialogInterface, i: Int -> onLogoutConfirmed(this, di, i) }, activity.getString(R.string.password_change_complete))
        } else {
            ProjectDialogs.showMessageDialog(activity, DialogInterface.OnClickListener { di: DialogInterface, i: Int -> onErrorDismissed(di, i) }, result.message)
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
        progressDialog.showLoading(activity.supportFragmentManager)
    }


    private fun onLogoutConfirmed(task: PasswordChangeTask, di: DialogInterface, i: Int) {
        // Member id and company code are read before resetAll and written back after it, so they
        // survive while the rest of the session state is reset.
        val tempMemberId = SessionState.getMemberId()
        val tempCompanyCode = SessionState.getCompanyCode()
        SessionState.resetAll()

        // Draft 메시지를 삭제한다.
        ChatHelper.setDraftMessage("")
        ChatHelper.clearAll()
        NotificationHelper.cancelAll()

        // 일부 토큰값 저장
        SessionState.setMemberId(tempMemberId)
        SessionState.setCompanyCode(tempCompanyCode)
        // RESULT_OK tells the caller that the password changed and the session was reset.
        task.activity.setResult(Activity.RESULT_OK)
        task.activity.finish()
    }

    private fun onErrorDismissed(di: DialogInterface, i: Int) {
        di.dismiss()
    }

}
