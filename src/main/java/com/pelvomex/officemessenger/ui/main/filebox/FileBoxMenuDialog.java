/*
 * Shows a bottom sheet for one file-box entry: its size, send date, file or folder icon and a list
 * of the people involved, plus up to three actions to open, show info or forward. The entry must
 * be passed through the package constructor before the view is created. `populateViews` fills the
 * bound layout and decides which actions are visible. It checks whether mobile download is
 * allowed, whether the file key is newer than the session start time, and a `.url` special case.
 * Each action dismisses the sheet first and then runs `openFile`, `showFileInfo` or `forwardFile`.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import app.common.AndroidUtils;
import app.common.DateFormats;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.constants.WriteMode;
import com.pelvomex.officemessenger.databinding.ContactSelectBinding;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.ProductType;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.custom.DocToImageConvert1;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.sync.MessageDispatcher;
import com.pelvomex.officemessenger.ui.base.FileDownloadDialog;
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct;
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class FileBoxMenuDialog extends BottomSheetDialogFragment {

    private ContactSelectBinding binding;
    /**
     * Entry shown by the sheet; it stays null when the no-argument constructor is used, and
     * `onCreateView` handles that case.
     */
    private FileView fileItem;

    public FileBoxMenuDialog() {
    }

    FileBoxMenuDialog(FileView f) {
        this.fileItem = f;
    }

    private void populateViews() {
        // A null receive list means the entry has only its own member key to show, and the adapter
        // is then told to use the sender header. For example, an entry with member key 7 and no
        // receive list shows one row for member 7 under the sender title.
        List<Long> receiveMembers = fileItem.getReceiveMembers() == null ? Collections.singletonList(fileItem.getMemberKey()) : fileItem.getReceiveMembers();
        FileBoxRecipientAdapter fileBoxRecipientAdapter = new FileBoxRecipientAdapter(getContext(), receiveMembers, fileItem.getReceiveMembers() == null);
        binding.rvList.setAdapter(fileBoxRecipientAdapter);

        // set texts
        String readable = (new DecimalFormat("###,###")).format(fileItem.getFileSize());
        // The `###,###` pattern groups digits in threes, so a size of 1234567 gives "1,234,567"
        // where the default locale uses commas, appended in brackets after the short size text.
        String fileSize = AndroidUtils.formatFileSize(fileItem.getFileSize()) + " (" + readable + " Bytes)";
        binding.tvHint.setText(fileSize);
        String timeText = DateFormats.getInstance().getDotDateAmPmTimeFormat().format(fileItem.getSendDate());
        binding.tvTitle.setText(timeText);

        //set resource
        int fileIconResource = fileItem.isFile() ? ProjectUtil.getFileIconRes(fileItem.getExtension()) : R.drawable.b_file_folder;
        binding.ivClose.setBackgroundResource(fileIconResource);

        // The same null test as the member list chooses the header: the receive-date string when
        // there is no receive list, the send-date string otherwise.
        binding.tvCount.setText(getString(fileItem.getReceiveMembers() == null ?
                R.string.FileBox_Explorer_Header_ReceiveDate : R.string.FileBox_Explorer_Header_SendDate));

        // A local copy is looked for by the entry's file name directly under the download root,
        // and `openFile` repeats this same lookup.
        File saveFile = new File(PathConfig.getDownloadRoot(), fileItem.getFileName());

        // Open starts visible only when that local copy exists or a document preview is available;
        // info and forward start visible and the branches below may hide them.
        binding.btnClose.setVisibility((saveFile.exists() || fileItem.isDocPreview()) ? View.VISIBLE : View.GONE);
        binding.btnOk.setVisibility(View.VISIBLE);

        // Without mobile file download, info and forward are hidden behind a block message. Open keeps the
        // visibility set above and is forced on for previewable files whose key is newer than the
        // session start.
        if (!SessionState.isMobileFileDownload()) {
            binding.tvEmpty.setText(getString(R.string.FileList_Download_Message_Block));
            binding.tvEmpty.setVisibility(View.VISIBLE);
            binding.btnCancel.setVisibility(View.GONE);
            binding.btnOk.setVisibility(View.GONE);
            if (fileItem.isDocPreview() && fileItem.getFileKey() > SessionState.getStartTime()) {
                binding.btnClose.setVisibility(View.VISIBLE);// 보기
            }
        } else if (fileItem.getFileKey() <= SessionState.getStartTime()) {
            binding.tvEmpty.setText(getString(R.string.Notification_File_Download_Content_Expire));
            binding.tvEmpty.setVisibility(View.VISIBLE);
            binding.btnCancel.setVisibility(View.GONE);
            binding.btnOk.setVisibility(View.GONE);
        } else if (ProductType.OFFICE_MESSENGER_SOLUTION.ordinal() == 1
                && fileItem.getFileName().toLowerCase().endsWith(".url")) {
            binding.btnClose.setVisibility(View.VISIBLE);// 보기
            binding.btnCancel.setVisibility(View.GONE);
            binding.btnOk.setVisibility(View.GONE);

        }

        // The open button runs `openFile`, the cancel button runs `showFileInfo` and the ok button
        // runs `forwardFile`; each listener dismisses the sheet before acting.
        binding.btnClose.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            openFile();
        });
        binding.btnCancel.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            showFileInfo();
        });
        binding.btnOk.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            forwardFile();
        });

    }

    /**
     * Builds a fresh `FileView` that copies only the identity, size, type and path fields, with
     * progress reset to 0, and hands it to the shared download dialog instance for the hosting
     * activity.
     */
    private void showFileInfo() {
        FileView fileView = new FileView();
        fileView.setFileKey(fileItem.getFileKey());
        fileView.setFileName(fileItem.getFileName());
        fileView.setExtension(fileItem.getExtension());
        fileView.setFileSize(fileItem.getFileSize());
        fileView.setFile(fileItem.isFile());
        fileView.setFilePath(fileItem.getFilePath());
        fileView.setPercent(0);
        FileDownloadDialog.getInstance().show(getActivity(), fileView, false);
    }

    /**
     * Stores the entry as the session's current task, then starts `MessageSendAct` with the write
     * type set to the `FILE_FORWARDING` enum name under the `MESSAGE_WRITE_TYPE` key name.
     */
    private void forwardFile() {
        SessionState.setCurrentTask(fileItem);
        Intent intent = new Intent(getActivity(), MessageSendAct.class);
        intent.putExtra(ExtraKey.MESSAGE_WRITE_TYPE.name(), WriteMode.FILE_FORWARDING.name());
        startActivity(intent);
    }

    /**
     * Takes one of three paths. A `.url` entry under the ordinal-1 product goes to the converter
     * screen with its key and name. A folder opens the file explorer in check mode only if it was
     * downloaded. A file opens its local copy, or else asks the dispatcher for a preview when one
     * is available. In any other case nothing visible happens.
     */
    private void openFile() {
        if (ProductType.OFFICE_MESSENGER_SOLUTION.ordinal() == 1
                && fileItem.getFileName().toLowerCase().endsWith(".url")) {
            Intent intent = new Intent(getActivity(), DocToImageConvert1.class);
            intent.putExtra(ExtraKey.FILE_KEY.name(), fileItem.getFileKey());
            intent.putExtra(ExtraKey.FILE_NAME.name(), fileItem.getFileName());
            intent.putExtra(ExtraKey.IS_NOTIFICATION.name(), false);
            startActivity(intent);
        } else {
            // The current task is set before both the folder and the file paths, including when no
            // screen or preview is then started.
            SessionState.setCurrentTask(fileItem);
            if (!fileItem.isFile()) {
                File saveFile = new File(PathConfig.getDownloadRoot(), fileItem.getFileName());
                if (saveFile.exists()) {
                    Intent intent = new Intent(OMMan.getAppContext(), FileExplorerAct.class);
                    intent.putExtra(ExtraKey.IS_CHECK_MODE.name(), true);
                    intent.putExtra(ExtraKey.FOLDER_NAME.name(), fileItem.getFileName());
                    startActivity(intent);
                }
            } else {
                File saveFile = new File(PathConfig.getDownloadRoot(), fileItem.getFileName());
                if (saveFile.exists()) {
                    ProjectUtil.openFile(getContext(), saveFile);
                } else if (fileItem.isDocPreview()) {
                    MessageDispatcher.getInstance().requestPreview(fileItem.getFileKey());
                }
            }
        }
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an entry there is nothing to bind, so the sheet dismisses itself and returns no
        // view instead of letting `populateViews` dereference null.
        if (fileItem == null) {
            dismissAllowingStateLoss();
            return null;
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_box_menu, container, false);
        // The entry is bound as the layout model before `populateViews` overrides individual texts
        // and visibilities.
        binding.setModel(fileItem);
        populateViews();
        return binding.getRoot();
    }
}
