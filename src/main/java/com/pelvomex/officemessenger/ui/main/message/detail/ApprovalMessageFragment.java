/*
 * Shows the bottom frame of a message that carries an approval request: an agree control, a reject
 * control and, when the request needs one, a password field. newInstance stores the ApprovalInfo
 * in the fragment arguments, and onCreateView reads it back, binds the views and sets their
 * visibility through updateButtons. Each button first runs validatePassword. Reject then asks for
 * a cause and starts an ApprovalRequestTask with code 2; agree asks for confirmation and starts
 * one with code 1 and an empty cause. The task answers through onResult, which hides the agree
 * controls on success or shows the error on failure, and then closes the keyboard and the bottom
 * frame of the hosting MessageViewAct.
 */
package com.pelvomex.officemessenger.ui.main.message.detail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.approval.ApprovalInfo;
import com.pelvomex.officemessenger.approval.ApprovalRequestTask;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.projectlib.ConfirmListener;
import com.pelvomex.officemessenger.projectlib.ProjectDialogs;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;

import io.netty.util.internal.StringUtil;

/*
 * This is the fragment for the bottom frame which shows the agree and reject buttons of an approval request
 *
 */
public class ApprovalMessageFragment extends Fragment implements ApprovalRequestTask.ApprovalCallback {
    /**
     * Holds the password input and is shown only when the request has hashPassword set.
     */
    private LinearLayout passwordLayout;
    /**
     * Null until onCreateView reads it from the arguments; onResult sets its approvalEnabled flag
     * in place.
     */
    private ApprovalInfo approvalRequest;
    private LinearLayout agreeLayout;
    private AppCompatEditText passwordInput;
    /**
     * Being static, the value is shared by every instance and outlives a single fragment, so a
     * recreated fragment still offers the last cause.
     */
    private static String lastPassword = ""; //we save the reject message for later in case it is needed

    /*
     * make sure the agree and password layouts get the right visibility parameters after getting the approvalInfo object
     *
     */
    private void updateButtons() {
        // Runs after the views are bound in onCreateView, and again from onResult. Example:
        // approvalKey 0, success true and approvalEnabled false leave the agree layout visible;
        // approvalKey 1 or success false hide it.
        if (approvalRequest != null){
            agreeLayout.setVisibility(approvalRequest.approvalKey != 1 && approvalRequest.success ? View.VISIBLE : View.GONE);
            passwordLayout.setVisibility(approvalRequest.hashPassword ? View.VISIBLE : View.GONE);
            // This check comes after the first setVisibility so that an enabled approval hides the
            // agree layout whatever the first rule chose.
            if (approvalRequest.approvalEnabled){
                agreeLayout.setVisibility(View.GONE);
            }
        }
    }

    //checks that a password was entered when the request needs one, otherwise shows a dialog
    private boolean validatePassword () {
        // Blocks only when the request needs a password and the field is empty; with a null
        // request or no password requirement it returns true. The dialog gets a null cancel label,
        // and both callbacks are empty, so closing it does nothing more.
        if (approvalRequest != null && approvalRequest.hashPassword && StringUtil.isNullOrEmpty(passwordInput.getText().toString())){
            ProjectDialogs.showOptionalConfirm(new ConfirmListener() {
                                                   @Override
                                                   public void onConfirm() {

                                                   }

                                                   @Override
                                                   public void onCancel() {

                                                   }
                                               }, getActivity(), getString(R.string.approval_dialog_request_empty), getString(R.string.approval_ok), null
            );
            // Returning false stops both click handlers before any dialog or task is started.
            return  false;
        }
        return  true;
    }

    /**
     * The request is stored under the ARR_STR_FILE_LIST key, and onCreateView must read the same
     * key. Keeping it in the arguments lets the framework restore it when the fragment is
     * recreated.
     */
    public static ApprovalMessageFragment newInstance(ApprovalInfo request){
        ApprovalMessageFragment approvalMessageFragment = new ApprovalMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtraKey.ARR_STR_FILE_LIST.name(), request);
        approvalMessageFragment.setArguments(bundle);
        return approvalMessageFragment;
    }

    /*
     * called on result of approval
     */
    @Override
    public void onResult(ApprovalInfo result) {
        //on success update the buttons, otherwise show the error message
        if (result.success){
            lastPassword = ""; //clear the saved reject message since the request got sent
            // The null check covers a result that arrives before onCreateView has filled the
            // field.
            if (approvalRequest != null) {
                // Setting this flag makes updateButtons hide the agree layout, so the same request
                // is not answered twice from this frame.
                approvalRequest.approvalEnabled = true;
                updateButtons();
            }
        } else {
            //show a failure message with cause
            if (getActivity() != null) {
                // Clearing the field makes validatePassword block a retry until a password is
                // entered again.
                passwordInput.setText("");
                ProjectDialogs.showOptionalConfirm(new ConfirmListener() {
                                                       @Override
                                                       public void onConfirm() {

                                                       }

                                                       @Override
                                                       public void onCancel() {

                                                       }
                                                   }, getActivity(), result.errorMessage, getString(R.string.common_ok), null
                );
            }
        }
        //hide the keyboard and the bottom frame
        if (getActivity() != null) {
            // Runs on success and on failure alike. The cast requires the host activity to be a
            // MessageViewAct; any other host throws ClassCastException.
            ProjectUtil.hideKeyboard(getActivity());
            ((MessageViewAct)getActivity()).hideBottomFrame();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_agree_message_view, container, false);
        passwordLayout = rootView.findViewById(R.id.ll_fragment_agree_password);
        agreeLayout = rootView.findViewById(R.id.ll_fragment_agree);
        passwordInput = rootView.findViewById(R.id.tv_fragment_agree_pass);
        // getArguments is used without a null check, so the fragment must be built through
        // newInstance.
        approvalRequest = (ApprovalInfo)  getArguments().getSerializable(ExtraKey.ARR_STR_FILE_LIST.name());
        // Must follow the three findViewById calls, because updateButtons changes the visibility
        // of these layouts.
        updateButtons();
        //reject button
        rootView.findViewById(R.id.btn_fragment_agree_reject).setOnClickListener(new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            //do nothing until the fields are successfully validated
                                                                                            if (validatePassword()) {
                                                                                                // The cause dialog opens prefilled with
                                                                                                // lastPassword, which still holds the previous cause
                                                                                                // if that reject did not succeed.
                                                                                                ProjectDialogs.showRejectCauseInput(
                                                                                                        new ProjectDialogs.InputResultListener() {
                                                                                                            @Override
                                                                                                            public void onInput(String input) {
                                                                                                                // The password is read when the cause is confirmed,
                                                                                                                // not when the button was pressed, so edits made
                                                                                                                // while the dialog was open are used.
                                                                                                                String password = passwordInput.getText().toString();
                                                                                                                // THREAD_POOL_EXECUTOR runs the task in parallel
                                                                                                                // rather than on AsyncTask's default serial
                                                                                                                // executor. The reject path passes code 2 together
                                                                                                                // with the entered cause.
                                                                                                                new ApprovalRequestTask(ApprovalMessageFragment.this, approvalRequest, password, input, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                                                                                // The cause is saved after the task starts; onResult
                                                                                                                // clears it on success, so only a cause from a
                                                                                                                // failed or pending reject carries over.
                                                                                                                lastPassword = input;
                                                                                                            }
                                                                                                        }, lastPassword, getActivity());
                                                                                            }

                                                                                        }
                                                                                    }

        );
        //agree button
        rootView.findViewById(R.id.btn_fragment_agree_ok).setOnClickListener(new View.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(View v) {

                                                                                        //do nothing until the fields are successfully validated
                                                                                        if (validatePassword()) {
                                                                                            //show confirmation message
                                                                                            ProjectDialogs.showOptionalConfirm(new ConfirmListener() {
                                                                                                                                   @Override
                                                                                                                                   public void onConfirm() {
                                                                                                                                       // As for reject, the password is read only after the
                                                                                                                                       // user confirms.
                                                                                                                                       String password = passwordInput.getText().toString();
                                                                                                                                       // The agree path passes code 1 and an empty cause.
                                                                                                                                       new ApprovalRequestTask(ApprovalMessageFragment.this, approvalRequest, password, "", 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                                                                                                   }

                                                                                                                                   @Override
                                                                                                                                   public void onCancel() {

                                                                                                                                   }
                                                                                                                               }, getActivity(), getString(R.string.approval_dialog_request_ok), getString(R.string.approval_ok), getString(R.string.common_cancel)
                                                                                            );
                                                                                        }
                                                                                    }
                                                                                }

        );
        return rootView;
    }
}
