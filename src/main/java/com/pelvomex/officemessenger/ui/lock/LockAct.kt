/*
 * A four-digit PIN lock screen that does one of three things: checks the stored lock password,
 * sets a new one over an entry round and a confirm round, or checks the current password before
 * switching into setting mode. The mode flags come from the launching intent or from saved state
 * in onCreate. Each digit button calls inputDigit, which lights one dot and, at the fourth digit,
 * branches on isModifying, then isLockSetting, then plain unlock. Fingerprint authentication can
 * also unlock the screen; it starts from onCreate or onResume only while fingerprintBusy is false.
 */
package com.pelvomex.officemessenger.ui.lock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import app.fingerprint.FingerprintAuth
import app.fingerprint.FingerprintCallback
import app.fingerprint.FingerprintResult

import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ActivityLockBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.ui.login.LoginAct

class LockAct : BaseActivity<BaseViewModel, ActivityLockBinding>(BaseViewModel::class.java) {

    private var isLogin = false
    private var isLockSetting = false
    private var settingStep = 0 // 0: input, 1: confirm
    private var isModifying = false
    /**
     * Guards against starting fingerprint authentication twice; setting and modify modes set it
     * for the whole session, so those modes never show a fingerprint prompt.
     */
    private var fingerprintBusy = false

    /**
     * Entered digits, at most four; the dot at index i in lockNumberImages is lit exactly when
     * digit i has been entered.
     */
    private val lockNumbers = ArrayList<String>()
    private val lockNumberImages = ArrayList<ImageView>()
    /**
     * Holds the first-round entry in setting mode until the confirm round compares against it.
     */
    private var savedPassword = ""

    override val layoutRes: Int
        get() = R.layout.activity_lock

    override val titleRes: Int
        get() = R.string.empty

    /**
     * Called after every complete four-digit attempt that does not finish the activity, so the
     * next attempt starts empty.
     */
    private fun clearLockImages() {
        lockNumbers.clear()
        lockNumberImages.forEach { view ->
            view.setImageResource(R.drawable.lock_img_num_off)
        }
    }

    private fun inputDigit(digit: String) {
        // The cap keeps the dot index below lockNumberImages' four entries.
        if (lockNumbers.size >= 4) return

        lockNumbers.add(digit)

        // The new digit's dot is at size minus one, so the third digit lights ivLockNum3 at index
        // 2.
        val lockView: ImageView = lockNumberImages[lockNumbers.size - 1]
        // Reads the tint from index 3 of AttrStyleable.THEME_ATTRS, falling back to default_color
        // when the theme leaves that attribute unset; the TypedArray is recycled right after
        // reading.
        val attrs = theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
        val color = attrs.getColor(
            3,
            ContextCompat.getColor(this, R.color.default_color)
        )
        attrs.recycle()
        val drawable = ContextCompat.getDrawable(this, R.drawable.lock_img_num_on)
        drawable?.let { DrawableCompat.setTint(it, color) }
        lockView.setImageDrawable(drawable)

        // Below four digits, only unlock mode clears the message, so an earlier wrong-password
        // error disappears on the next tap while setting and modify prompts stay on screen.
        if (lockNumbers.size != 4) {
            if (!isModifying && !isLockSetting)
                binding.tvLockMessage.text = ""
            return
        }

        val inputPassword = lockNumbers.joinToString("")

        // A correct current password switches to setting mode with settingStep still 0; a wrong
        // one just clears the dots and shows no message.
        if (isModifying) {
            if (inputPassword == ChatHelper.getLockPassword()) {
                isModifying = false
                isLockSetting = true
                binding.tvLockMessage.visibility = View.VISIBLE
                binding.tvLockMessage.text = getString(R.string.Lock_Title_Modify_Hint)
            }
            clearLockImages()
        } else if (isLockSetting) {
            // Example: entering 1234 then 1234 returns 1234; entering 1234 then 1243 resets to
            // step 0 and shows the mismatch error.
            when (settingStep) {
                0 -> {
                    settingStep = 1
                    savedPassword = inputPassword
                    binding.tvLockMessage.visibility = View.VISIBLE
                    binding.tvLockMessage.text = getString(R.string.Lock_Title_Setting_Hint2)
                    clearLockImages()
                }
                1 -> {
                    if (savedPassword == inputPassword) {
                        val intent = Intent()
                        // The activity does not store the new password itself; the caller gets it
                        // only through this result extra.
                        intent.putExtra(ExtraKey.LOCK_PASSWORD.name, inputPassword)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        settingStep = 0
                        binding.tvLockMessage.visibility = View.VISIBLE
                        binding.tvLockMessage.text = getString(R.string.Lock_Title_Setting_Error)
                        clearLockImages()
                    }
                }
            }
        } else {
            // Plain unlock mode: a match returns RESULT_OK with no data, and a mismatch shows the
            // failure text and starts over.
            if (inputPassword == ChatHelper.getLockPassword()) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                binding.tvLockMessage.visibility = View.VISIBLE
                binding.tvLockMessage.text = getString(R.string.Lock_Title_Setting_Fail)
                clearLockImages()
            }
        }
    }

    /**
     * Success ends the activity the same way a correct PIN does. On lockout fingerprintBusy is
     * cleared so a later onResume may prompt again; other failures leave it set and only update
     * the message.
     */
    private fun startFingerprintAuth() {
        FingerprintAuth.authenticate(object : FingerprintCallback {
            override fun onSuccess(resultCode: Int) {
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(
                failureReason: FingerprintResult,
                lockedOut: Boolean,
                errorMessage: CharSequence,
                errorCode: Int,
                maxAttempts: Int
            ) {
                if (lockedOut) {
                    fingerprintBusy = false
                    binding.tvLockMessage.visibility = View.VISIBLE
                    if (maxAttempts != 10) {
                        binding.tvLockMessage.setText(R.string.Lock_Title_Lock_Finger_Fail_Max)
                    }
                } else {
                    binding.tvLockMessage.visibility = View.VISIBLE
                    binding.tvLockMessage.setText(R.string.Lock_Title_Lock_Finger_Fail)
                }
            }
        })
    }

    override fun handleUiMessage(msg: Message) {
    }

    override fun initViews() {
        // lockShown is set here and cleared in onDestroy.
        lockShown = true
        // Dots are added in on-screen order, which inputDigit and delete rely on for indexing.
        lockNumberImages.apply {
            add(binding.ivLockNum1)
            add(binding.ivLockNum2)
            add(binding.ivLockNum3)
            add(binding.ivLockNum4)
        }

        binding.btnNum1.setOnClickListener { inputDigit("1") }
        binding.btnNum2.setOnClickListener { inputDigit("2") }
        binding.btnNum3.setOnClickListener { inputDigit("3") }
        binding.btnNum4.setOnClickListener { inputDigit("4") }
        binding.btnNum5.setOnClickListener { inputDigit("5") }
        binding.btnNum6.setOnClickListener { inputDigit("6") }
        binding.btnNum7.setOnClickListener { inputDigit("7") }
        binding.btnNum8.setOnClickListener { inputDigit("8") }
        binding.btnNum9.setOnClickListener { inputDigit("9") }
        binding.btnNum0.setOnClickListener { inputDigit("0") }
        binding.btnDelete.setOnClickListener {
            // Removes the last digit, then turns off the dot at the new size; with three digits,
            // size drops to 2 and the dot at index 2 goes dark.
            if (lockNumbers.size > 0) {
                lockNumbers.removeAt(lockNumbers.size - 1)
                lockNumberImages[lockNumbers.size].setImageResource(R.drawable.lock_img_num_off)
            }
        }
        binding.btnLogout.setOnClickListener {
            // Clears session and login data first, then finishAffinity closes this task's
            // activities before LoginAct starts in a new task.
            SessionState.resetAll()
            ChatHelper.setLoginToken("")
            ChatHelper.clearLoginData()
            ActivityCompat.finishAffinity(this)
            val intent = Intent(this, LoginAct::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        FingerprintAuth.initialize(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing zero to overridePendingTransition turns off the transition animation; onDestroy
        // and onBackPressed do the same.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)

        // On recreation the flags come from the bundle that onSaveInstanceState wrote, not from
        // the intent.
        if (savedInstanceState != null) {
            isLogin = savedInstanceState.getBoolean(ExtraKey.IS_LOGIN.name)
            isLockSetting = savedInstanceState.getBoolean(ExtraKey.LOCK_SETTING.name)
            isModifying = savedInstanceState.getBoolean(ExtraKey.LOCK_IS_MODIFY.name)
        } else {
            intent?.let { intent ->
                isLogin = intent.getBooleanExtra(ExtraKey.IS_LOGIN.name, false)
                isLockSetting = intent.getBooleanExtra(ExtraKey.LOCK_SETTING.name, false)
                isModifying = intent.getBooleanExtra(ExtraKey.LOCK_IS_MODIFY.name, false)
                // Once read, the extras are removed, so from then on the flags live only in the
                // fields and in the saved state.
                intent.removeExtra(ExtraKey.IS_LOGIN.name)
                intent.removeExtra(ExtraKey.LOCK_SETTING.name)
                intent.removeExtra(ExtraKey.LOCK_IS_MODIFY.name)
            }
        }

        // The logout button is shown only when the screen was opened with the login flag.
        if (isLogin) {
            binding.btnLogout.visibility = View.VISIBLE
            binding.tvLockMessage.visibility = View.VISIBLE
        }

        // fingerprintBusy is set true here, and onPause leaves it set in this mode, so fingerprint
        // unlock never starts while a new password is being set.
        if (isLockSetting) {
            binding.tvLockTitle.text = getString(R.string.Lock_Title_Setting)
            binding.tvLockMessage.visibility = View.VISIBLE
            fingerprintBusy = true
        }

        if (isModifying) {
            binding.tvLockTitle.setText(R.string.Lock_Title_Setting)
            binding.tvLockMessage.visibility = View.VISIBLE
            fingerprintBusy = true
        }

        // Auto-trigger fingerprint if hardware is available and fingerprints are enrolled
        val isHardwarePresent = FingerprintAuth.isHardwarePresent()
        val hasFingerprints = FingerprintAuth.hasRegisteredFingerprints()
        // The prompt also requires SessionState.isHidden() and no prompt already in progress.
        if (isHardwarePresent && hasFingerprints && !fingerprintBusy && SessionState.isHidden()) {
            fingerprintBusy = true
            binding.tvLockMessage.visibility = View.VISIBLE
            binding.tvLockMessage.setText(R.string.Lock_Title_Lock_Finger)
            startFingerprintAuth()
        }
    }

    override fun onResume() {
        super.onResume()

        // Auto-trigger fingerprint on resume if hardware is available and fingerprints are enrolled
        val isHardwarePresent = FingerprintAuth.isHardwarePresent()
        val hasFingerprints = FingerprintAuth.hasRegisteredFingerprints()
        // Same check as in onCreate; it lets a prompt that onPause released start again when the
        // screen returns.
        if (isHardwarePresent && hasFingerprints && !fingerprintBusy && SessionState.isHidden()) {
            fingerprintBusy = true
            binding.tvLockMessage.visibility = View.VISIBLE
            binding.tvLockMessage.setText(R.string.Lock_Title_Lock_Finger)
            startFingerprintAuth()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ExtraKey.IS_LOGIN.name, isLogin)
        outState.putBoolean(ExtraKey.LOCK_SETTING.name, isLockSetting)
        outState.putBoolean(ExtraKey.LOCK_IS_MODIFY.name, isModifying)
    }

    override fun onPause() {
        super.onPause()
        // In plain unlock mode, pausing releases the flag so onResume can start a fresh prompt;
        // setting and modify modes keep it set so no prompt starts.
        if (fingerprintBusy && !isLockSetting && !isModifying) fingerprintBusy = false
    }

    override fun onDestroy() {
        overridePendingTransition(0, 0)
        lockShown = false
        super.onDestroy()
    }

    override fun onBackPressed() {
        overridePendingTransition(0, 0)
        super.onBackPressed()
    }
}
