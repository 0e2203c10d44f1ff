/*
 * Builds and shows modal AlertDialog prompts for confirmations, notices, text entry and list
 * choices, each through one static method that creates, configures and shows its dialog in a
 * single call. Results flow back through the three nested callback interfaces, ConfirmListener, or
 * plain DialogInterface listeners; ActionListener receives either a fixed token such as "DeleteOk"
 * or the text of the tapped row. The class keeps no fields; the only outside state it touches is
 * SessionState, whose dirty flag showUploadExpired clears and whose label showServerMessage
 * displays. Every method calls show() at once, so callers must be on the main thread with an
 * Activity whose window is still alive.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.common.AndroidUtils;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.constants.FilterItem;
import com.pelvomex.officemessenger.ui.login.PasswordChangeAct;

import java.util.List;
import java.util.Locale;

public class ProjectDialogs
{
    /**
     * Receives a string telling the caller what happened: a fixed token like "SyncOk" or
     * "DeleteOk", or, for the chooser methods, the text or value of the tapped row. Six confirm
     * methods send the same "DeleteOk", so a listener shared between them cannot tell from the
     * string which dialog fired.
     */
    public interface ActionListener
    {
        void onAction(String name);
    }

    /**
     * Gets the label of the chosen row exactly as displayed, so it is a localized string and any
     * comparison must use the same string resources.
     */
    public interface ItemSelectListener
    {
        void onSelect(String name);
    }

    /**
     * Gets the entered text; showLinkInput also calls it with the literal "Cancel" when its cancel
     * button is pressed.
     */
    public interface InputResultListener
    {
        void onInput(String text);
    }

    /**
     * Two-button confirm with no callback of its own: the first listener is wired to the positive
     * button and the second to the negative one, and each receives the dialog plus BUTTON_POSITIVE
     * or BUTTON_NEGATIVE as which.
     */
    public static void showConfirmDialog(Activity act, DialogInterface.OnClickListener cancel_listener, DialogInterface.OnClickListener ok_listener,
                                         String text)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(act);
        // The layout fills the dialog's custom area while setMessage fills the standard message
        // view, so both appear; most dialogs below repeat this pair.
        alert_builder.setView(R.layout.dialog_custom);
        // With cancelable off, the back key does nothing, so a button is the only way out; a
        // button press still dismisses the dialog after its listener runs.
        alert_builder.setCancelable(false);
        alert_builder.setPositiveButton(R.string.Message_Cancel_Alert_Ok_Text, cancel_listener);
        alert_builder.setNegativeButton(R.string.Message_Cancel_Alert_Cancel_Text, ok_listener);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Single-button notice: the close button runs the given listener, and the dialog cannot be
     * cancelled any other way.
     */
    public static void showMessageDialog(Activity act, DialogInterface.OnClickListener cancel_listener, String text)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(act);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setCancelable(false);
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, cancel_listener);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Logout confirm: the listener runs only for the logout button, receiving BUTTON_POSITIVE; the
     * cancel button has a null listener, so it just dismisses with no callback.
     */
    public static void showLogoutDialog(DialogInterface.OnClickListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.setting_manager_device_disconnect_dialog);
        alert_builder.setPositiveButton(R.string.setting_logout, listener);
        alert_builder.setNegativeButton(R.string.common_cancel, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Prompts for an image link and hands a non-empty, URL-like string to the listener; empty or
     * non-URL input only shows a toast.
     */
    public static void showImageLinkInput(final InputResultListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setMessage(R.string.Notification_Input_ImageLink_Alert_Text);
        final EditText input = new EditText(activity);
        // The builder keeps one custom view, so this call replaces the dialog_custom layout set
        // above and the EditText becomes the sole custom content.
        alert_builder.setView(input);
        // Caps the field at 500 pixels tall; unlike showLinkInput the field is not set
        // single-line, so long links can wrap.
        input.setMaxHeight(500);
        alert_builder.setPositiveButton(R.string.Notification_Input_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String text = input.getText().toString();
                // Empty input re-shows the prompt text as a toast instead of calling back; the
                // button still closes the dialog, so the user has to reopen it to try again.
                if (TextUtils.isEmpty(text))
                {
                    AndroidUtils.showToast(activity.getResources().getString(R.string.Notification_Input_ImageLink_Alert_Text));
                }
                else if (!URLUtil.isValidUrl(text) && !Patterns.WEB_URL.matcher(text).matches())
                {
                    AndroidUtils.showToast(activity.getResources().getString(R.string.check_valid_url_link));
                }
                else
                {
                    // The listener sees only text that passed the checks above, and it is called
                    // before the dialog closes.
                    listener.onInput(text);
                }
            }
        });
        alert_builder.setNegativeButton(R.string.Notification_Input_Alert_Cancel_Text, null);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Confirming opens PasswordChangeAct carrying companyCode, id and password as extras under
     * ExtraKey names; closing only dismisses. Neither path calls back, so the caller learns the
     * outcome only through onActivityResult.
     */
    public static void showPasswordChangeFailDialog(Activity activity, final String companyCode, final String id, final String password)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setCancelable(false);
        final String text = activity.getString(R.string.password_change_login_fail);
        alert_builder.setPositiveButton(R.string.Message_File_Upload_Fail_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The intent is built at click time from the values captured when the dialog was
                // created.
                Intent intent = new Intent(activity, PasswordChangeAct.class);
                intent.putExtra(ExtraKey.COMPANY_CODE.toString(), companyCode);
                intent.putExtra(ExtraKey.ID.toString(), id);
                intent.putExtra(ExtraKey.PASSWORD.toString(), password);
                // Started for result, so PasswordChangeAct's outcome comes back to this activity's
                // onActivityResult under request code 31, which the receiving code must match.
                activity.startActivityForResult(intent, 31);
            }
        });
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Plain-link counterpart of showImageLinkInput with the same empty and URL checks, but
     * single-line and reporting cancellation through the same listener.
     */
    public static void showLinkInput(final InputResultListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setMessage(R.string.Notification_Input_Link_Alert_Text);
        final EditText input = new EditText(activity);
        input.setSingleLine();
        input.setMaxHeight(500);
        alert_builder.setView(input);
        alert_builder.setPositiveButton(R.string.Notification_Input_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text))
                {
                    AndroidUtils.showToast(activity.getResources().getString(R.string.Notification_Input_Link_Alert_Text));
                }
                else if (!URLUtil.isValidUrl(text) && !Patterns.WEB_URL.matcher(text).matches())
                {
                    AndroidUtils.showToast(activity.getResources().getString(R.string.check_valid_url_link));
                }
                else
                {
                    listener.onInput(text);

                }
            }
        });
        alert_builder.setNegativeButton(R.string.Notification_Input_Alert_Cancel_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel is reported as the literal "Cancel" through onInput, so the listener must
                // check for it before treating the text as a link.
                listener.onInput("Cancel");
            }
        });
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Non-cancelable notice whose only button ends the app.
     */
    public static void showRootingWarning(Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.user_rooting_check_comment);
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Runtime.exit(0) ends the whole process rather than just this activity, so
                // nothing after it runs and activity callbacks such as onDestroy are not reached.
                Runtime.getRuntime().exit(0);
            }
        });
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Asks for a room title in the custom input layout and returns the shown dialog, so the caller
     * can dismiss it itself, for example when its screen goes away.
     */
    public static AlertDialog showRoomTitleInput(final Activity activity, final InputResultListener listener)
    {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.dialog_custom_input, null);
        ((TextView) view.findViewById(R.id.dialogTitle)).setText(R.string.video_call_room_title);
        ((TextView) view.findViewById(R.id.dialogTitleContent)).setVisibility(View.GONE);
        final EditText input = (EditText) view.findViewById(R.id.userInputDialog);
        input.setSingleLine();
        input.setHint(R.string.video_call_room_title_hint);
        // Typed or pasted text beyond 50 characters is cut at 50 by the length filter.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(view);
        // The positive button gets a null listener only so that it exists; its real handler is
        // attached after show().
        alert_builder.setCancelable(false).setPositiveButton(R.string.common_ok, null).setNegativeButton(R.string.common_cancel, (dialog, which) ->
        {
            // cancel() also fires any cancel listener; none is set here, so the dialog simply
            // closes.
            dialog.cancel();
        });

        AlertDialog alert_dialog = alert_builder.create();
        // show() must come before getButton, which returns null until the dialog has been shown.
        alert_dialog.show();

        // Replace the positive button's handler so an empty title keeps the dialog open
        alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((view1 ->
        {
            // A view click listener bypasses the dialog's automatic dismiss, so returning here
            // leaves the dialog open; only an empty field is refused, so a title of spaces alone
            // is accepted.
            if (input.getText().length() == 0)
                return;
            ProjectUtil.hideKeyboard(activity);
            listener.onInput(input.getText().toString());
            // Order here: hide the keyboard, hand the text to the listener, then close; the
            // dismiss is explicit because the replaced handler no longer closes the dialog.
            alert_dialog.dismiss();
        }));
        return alert_dialog;
    }

    /**
     * Collects a rejection reason with the field prefilled from title; unlike the room title
     * dialog, any text, empty included, is passed on.
     */
    public static void showRejectCauseInput(final InputResultListener listener, String title, Activity activity)
    {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.dialog_custom_input, null);
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(view);
        ((TextView) view.findViewById(R.id.dialogTitle)).setText(R.string.approval_reject_cause);
        ((TextView) view.findViewById(R.id.dialogTitleContent)).setText(R.string.approval_reject_cause_content);
        final EditText input = (EditText) view.findViewById(R.id.userInputDialog);
        input.setSingleLine();
        // The title argument seeds the field, so callers can pass an earlier reason or empty text.
        input.setText(title);
        // The 512-character filter is set after the prefill, so it limits later edits and does not
        // trim the prefilled text.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(512)});
        alert_builder.setCancelable(false)
                .setPositiveButton(R.string.approval_reject, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // This runs through the builder, so the dialog closes after the call
                        // whatever the text is.
                        listener.onInput(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.Notification_Input_Alert_Cancel_Text, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = alert_builder.create();
        dialog.show();
    }

    /**
     * Confirm with caller-supplied message and button labels; each non-null label adds a button
     * wired to onConfirm or onCancel.
     */
    public static void showOptionalConfirm(final ConfirmListener listener, Activity activity,
                                           String text, String ok_text, String cancel_text)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        // A null label leaves that button out, and its callback can then never fire.
        if (ok_text != null)
        {
            alert_builder.setPositiveButton(ok_text, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    listener.onConfirm();
                }
            });
        }
        if (cancel_text != null)
        {
            alert_builder.setNegativeButton(cancel_text, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    listener.onCancel();
                }
            });
        }
        alert_builder.setMessage(text);
        // Because cancel is off, passing null for both labels leaves a dialog with no way to close
        // it, so at least one label must be given.
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Sync confirm; confirming sends "SyncOk", and the cancel button dismisses with no callback,
     * so the listener hears only the yes case.
     */
    public static void showSyncConfirm(final ActionListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.Chat_All_Sync_Alert_Text);
        alert_builder.setPositiveButton(R.string.Chat_All_Sync_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onAction("SyncOk");
            }
        });
        alert_builder.setNegativeButton(R.string.Chat_All_Sync_Alert_Cancel_Text, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * setCancelable(false) is not called here, so the back key closes this notice as well as the
     * close button; neither path calls back.
     */
    public static void showDownloadExpired(Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.Notification_File_Download_Content_Expire);
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, null);
        alert_builder.setMessage(text);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Expiry notice that clears SessionState's dirty flag whether it is closed by its button or
     * cancelled.
     */
    public static void showUploadExpired(final Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        final String text = activity.getString(R.string.Notification_File_Upload_Content_Expire);
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Close-button path.
                SessionState.setDirty(false);
            }
        });
        alert_builder.setMessage(text);
        // A button press dismisses rather than cancels, so the back-key path needs this separate
        // cancel listener to clear the same flag; it can happen because cancelable is left on.
        alert_builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                SessionState.setDirty(false);
            }
        });
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Delete confirm; yes reports "DeleteOk", and the cancel button dismisses silently.
     */
    public static void showFileDeleteConfirm(final ActionListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.FileExplorer_Delete_Alert_Text);
        alert_builder.setPositiveButton(R.string.FileExplorer_Delete_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onAction("DeleteOk");
            }
        });
        alert_builder.setNegativeButton(R.string.FileExplorer_Delete_Alert_Cancel_Text, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    public static void showLinkModeChooser(final ItemSelectListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        final String items[] = {activity.getString(R.string.Notification_Input_Link_Mode_Image_Text),
                activity.getString(R.string.Notification_Input_Link_Mode_Nomal_Text)};
        alert_builder.setAdapter(new DialogListAdapter(activity, items), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String item = items[which];
                listener.onSelect(item);
            }
        }).setNegativeButton(R.string.Notification_Input_Alert_Cancel_Text, null);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Confirm for the Message_Cancel text; its yes path also reports "DeleteOk" rather than a
     * token of its own.
     */
    public static void showCancelConfirm(final ActionListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.Message_Cancel_Alert_Text);
        alert_builder.setPositiveButton(R.string.Message_Cancel_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onAction("DeleteOk");
            }
        });
        alert_builder.setNegativeButton(R.string.Message_Cancel_Alert_Cancel_Text, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Message delete confirm; yes reports "DeleteOk", and the cancel button dismisses silently.
     */
    public static void showMessageDeleteConfirm(final ActionListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.Message_Delete_Alert_Text);
        alert_builder.setPositiveButton(R.string.Message_Delete_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onAction("DeleteOk");
            }
        });
        alert_builder.setNegativeButton(R.string.Message_Delete_Alert_Cancel_Text, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Non-cancelable alert with a single button, so the only way out is acknowledging it, which
     * reports "FileUploadFailOk".
     */
    public static void showFileUploadFailAlert(final ActionListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.Message_File_Upload_Fail_Alert_Text);
        alert_builder.setPositiveButton(R.string.Message_File_Upload_Fail_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onAction("FileUploadFailOk");
            }
        });
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Recovery confirm; yes reports "RecoveryOk", and the cancel button dismisses without a
     * callback.
     */
    public static void showRecoveryConfirm(final ActionListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.Message_Recovery_Alert_Text);
        alert_builder.setPositiveButton(R.string.Message_Recovery_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onAction("RecoveryOk");
            }
        });
        alert_builder.setNegativeButton(R.string.Message_Recovery_Alert_Cancel_Text, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Cancelable notice with a close button only; no path calls back.
     */
    public static void showDownloadBlocked(final Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.FileList_Download_Message_Block);
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, null);
        alert_builder.setMessage(text);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Note cancel confirm; yes reports "DeleteOk", and no dismisses silently.
     */
    public static void showNoteCancelConfirm(final ActionListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.MyNote_Cancel_Alert_Text);
        alert_builder.setPositiveButton(R.string.MyNote_Cancel_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onAction("DeleteOk");
            }
        });
        alert_builder.setNegativeButton(R.string.MyNote_Cancel_Alert_Cancel_Text, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Note delete confirm; yes reports "DeleteOk", and the cancel button dismisses silently.
     */
    public static void showNoteDeleteConfirm(final ActionListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.MyNote_Delete_Alert_Text);
        alert_builder.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onAction("DeleteOk");
            }
        });
        alert_builder.setNegativeButton(R.string.MyNote_Delete_Alert_Cancel_Text, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Reserved-message delete confirm, same token "DeleteOk".
     */
    public static void showReserveDeleteConfirm(final ActionListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.Message_Reserve_Delete_Alert_Text);
        alert_builder.setPositiveButton(R.string.Message_Delete_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onAction("DeleteOk");
            }
        });
        alert_builder.setNegativeButton(R.string.Message_Delete_Alert_Cancel_Text, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Confirm that reports "ReserveMessageSendNowOK"; the token ends in uppercase "OK", which a
     * listener comparing strings must match exactly.
     */
    public static void showReserveSendConfirm(final ActionListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.Message_Reserve_Send_Alert_Text);
        alert_builder.setPositiveButton(R.string.Message_Reserve_Send_Alert_Ok_Text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onAction("ReserveMessageSendNowOK");
            }
        });
        alert_builder.setNegativeButton(R.string.Message_Reserve_Send_Alert_Cancel_Text, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * As in showLogoutDialog, the given listener runs only on the positive button with which set
     * to BUTTON_POSITIVE; cancel dismisses silently.
     */
    public static void showFinishCancelConfirm(DialogInterface.OnClickListener listener, Activity activity)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        String text = activity.getString(R.string.user_select_finish_cancel_alert_check);
        alert_builder.setPositiveButton(R.string.Message_Cancel_Alert_Ok_Text, listener);
        alert_builder.setNegativeButton(R.string.Message_Cancel_Alert_Cancel_Text, null);
        alert_builder.setMessage(text);
        alert_builder.setCancelable(false);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Lists the given numbers and, on a tap, opens a dialer prefilled with the chosen one;
     * ACTION_DIAL does not place the call itself, and the tap also closes the list.
     */
    public static void showDialChooser(final Activity activity, final CharSequence[] chooserItems)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setAdapter(new DialogListAdapter(activity, chooserItems), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The row text is appended as-is, so "555-0100" yields "tel:555-0100"; nothing
                // here strips or encodes characters first.
                Uri dialUri = Uri.parse("tel:" + chooserItems[which]);
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(dialUri);
                // Wrapping in a chooser with a null title lets the system ask which dialer app
                // should handle it.
                activity.startActivity(Intent.createChooser(i, null));
            }
        });
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Generic cancelable notice; unlike showMessageDialog it takes no listener and the back key
     * also closes it.
     */
    public static void showMessage(Activity activity, String text)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, null);
        alert_builder.setMessage(text);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Fixed-text cancelable notice with the same shape as showDownloadExpired.
     */
    public static void showForwardingExpired(Activity activity)
    {
        AlertDialog alert_dialog = null;
        String text = activity.getString(R.string.Expire_File_Forwarding_Message);
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, null);
        alert_builder.setMessage(text);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    public static void showFileSizeLimit(Activity activity, long limit)
    {
        AlertDialog alert_dialog = null;
        // The resource string is used as a format pattern with one argument, the size formatted by
        // AndroidUtils.formatFileSize, under the device's default locale.
        String text = String.format(Locale.getDefault(), activity.getString(R.string.FileLimit_Message), AndroidUtils.formatFileSize(limit));
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, null);
        alert_builder.setMessage(text);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    public static void showFileCountLimit(final Activity activity)
    {
        AlertDialog alert_dialog = null;
        // The count shown comes from the literal 20 here, not from a parameter, so the number in
        // the message changes only if this call does.
        String text = String.format(Locale.getDefault(), activity.getString(R.string.File_Upload_Count_Limit_Message), 20);
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, null);
        alert_builder.setMessage(text);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Display-only list of the given items.
     */
    public static void showListChooser(Activity activity, CharSequence[] chooserItems)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        // With no click listener the rows report nothing and a tap does not close the dialog; the
        // back key does, since cancelable is left on.
        alert_builder.setAdapter(new DialogListAdapter(activity, chooserItems), null);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    public static void showServerMessage(Activity activity)
    {
        AlertDialog alert_dialog = null;
        // The label is read from SessionState at call time, so later changes do not update an open
        // dialog.
        String text = SessionState.getRemoteControlLabel();
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setNegativeButton(R.string.FileList_Download_Close, null);
        alert_builder.setMessage(text);
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Chooser over FilterItem rows that reports the tapped item's value as a string and returns
     * the shown dialog so the caller can close it.
     */
    public static AlertDialog showContactChooser(final ActionListener listener, Activity activity,
                                                 final List<FilterItem> items)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setAdapter(new DialogListAdapter(activity, items), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // A null listener is allowed; a tap then only closes the dialog.
                if (listener != null)
                {
                    // which is the tapped row's position, so the adapter must show items in this
                    // list's order; if getValue returns 3, the listener gets "3".
                    listener.onAction(String.valueOf(items.get(which).getValue()));
                }
            }
        });
        alert_dialog = alert_builder.create();
        alert_dialog.show();
        return alert_dialog;
    }

    /**
     * Same flow as showContactChooser for a plain text array, but the listener is called without a
     * null check and the dialog is not returned.
     */
    public static void showItemChooser(final ActionListener listener, Activity activity,
                                       final CharSequence[] items)
    {
        AlertDialog alert_dialog = null;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setView(R.layout.dialog_custom);
        alert_builder.setAdapter(new DialogListAdapter(activity, items), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // String.valueOf turns the CharSequence row into a plain String, so any styling on
                // the item is dropped.
                listener.onAction(String.valueOf(items[which]));
            }
        });
        alert_dialog = alert_builder.create();
        alert_dialog.show();
    }
}
