/*
 * Concrete binding for the message compose screen. It maps a CoordinatorLayout root, one container
 * holding two included layouts, and 34 id-mapped views into a 38-slot array, then hands them to
 * ActivityMessageSendBinding. The two included bindings are tracked as local fields 0 and 1.
 * Changes in them set dirty bits 0x1 and 0x2, while invalidateAll sets 0x4. Invalidation, pending
 * checks, lifecycle owner and binding execution are all forwarded to both includes, so they stay
 * in step with this binding.
 */
package com.pelvomex.officemessenger.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.pelvomex.officemessenger.R;

public class MessageSendBinding extends ActivityMessageSendBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The array size 38 matches the slot count passed to mapBindings. Slot 0 is the root, slot
        // 1 the container, slots 2 and 3 the includes, and slots 4 to 37 the ids below.
        sIncludes = new ViewDataBinding.IncludedLayouts(38);
        // Declares that the view in slot 1 contains layout_html_menu inflated into slot 2 and
        // layout_chat_popup_window into slot 3. The three arrays are read by position, so their
        // entries must stay aligned.
        sIncludes.setIncludes(1
            , new String[] {"layout_html_menu", "layout_chat_popup_window"}
            , new int[] {2, 3}
            , new int[] {R.layout.layout_html_menu, R.layout.layout_chat_popup_window});
        sViewsWithIds = new SparseIntArray();
        // Each id gets a distinct slot from 4 to 37, so no mapped view overwrites the container or
        // include slots. For example, etContents goes to slot 32 and is cast to MyRichEditor
        // below.
        sViewsWithIds.put(R.id.appbar, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.tvSend, 6);
        sViewsWithIds.put(R.id.llConfig, 7);
        sViewsWithIds.put(R.id.llAddReceiveMember, 8);
        sViewsWithIds.put(R.id.tvReceiveMember, 9);
        sViewsWithIds.put(R.id.tvReceiveMember_cnt, 10);
        sViewsWithIds.put(R.id.ivAddReceiveMember, 11);
        sViewsWithIds.put(R.id.llAddReferMember, 12);
        sViewsWithIds.put(R.id.tvReferMember, 13);
        sViewsWithIds.put(R.id.tvReferMember_cnt, 14);
        sViewsWithIds.put(R.id.ivAddReferMember, 15);
        sViewsWithIds.put(R.id.llHiddenReferMember, 16);
        sViewsWithIds.put(R.id.llAddHiddenReferMember, 17);
        sViewsWithIds.put(R.id.tvHiddenReferMember, 18);
        sViewsWithIds.put(R.id.tvHiddenReferMember_cnt, 19);
        sViewsWithIds.put(R.id.ivAddHiddenReferMember, 20);
        sViewsWithIds.put(R.id.chkReceiptConfirm, 21);
        sViewsWithIds.put(R.id.chk_message_send_important, 22);
        sViewsWithIds.put(R.id.chkHidden, 23);
        sViewsWithIds.put(R.id.chkReserve, 24);
        sViewsWithIds.put(R.id.llReserveCal, 25);
        sViewsWithIds.put(R.id.tvDate, 26);
        sViewsWithIds.put(R.id.llFile, 27);
        sViewsWithIds.put(R.id.llAddFile, 28);
        sViewsWithIds.put(R.id.tvFile, 29);
        sViewsWithIds.put(R.id.ivAddFile, 30);
        sViewsWithIds.put(R.id.vLine, 31);
        sViewsWithIds.put(R.id.etContents, 32);
        sViewsWithIds.put(R.id.llFileInfo, 33);
        sViewsWithIds.put(R.id.ivFileShareIcon, 34);
        sViewsWithIds.put(R.id.tvFileShareName, 35);
        sViewsWithIds.put(R.id.tvFileShareSize, 36);
        sViewsWithIds.put(R.id.tvFileShareCount, 37);
    }

    @NonNull
    private final CoordinatorLayout rootLayout;

    /**
     * Bit 0x1 marks an html menu change, 0x2 a chat popup change, and 0x4 a full invalidate. The
     * initial -1 covers all of them until the constructor resets it.
     */
    private long dirtyFlags = -1;

    public MessageSendBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's tags to fill all 38 slots and inflates the declared
        // includes into their binding objects.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }

    private MessageSendBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2 reserves ids 0 and 1 for the two included bindings handled by
        // onFieldChange. Slots are passed in the superclass's parameter order, which is unrelated
        // to slot numbering.
        super(bindingComponent, root, 2
                , (com.google.android.material.appbar.AppBarLayout) bindings[4]
                , (androidx.appcompat.widget.AppCompatCheckBox) bindings[23]
                , (androidx.appcompat.widget.AppCompatCheckBox) bindings[22]
                , (androidx.appcompat.widget.AppCompatCheckBox) bindings[21]
                , (androidx.appcompat.widget.AppCompatCheckBox) bindings[24]
                , (com.pelvomex.officemessenger.projectlib.ui.MyRichEditor) bindings[32]
                , (com.pelvomex.officemessenger.databinding.HtmlMenuBinding) bindings[2]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[30]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[34]
                , (android.widget.LinearLayout) bindings[28]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.LinearLayout) bindings[12]
                , (android.widget.LinearLayout) bindings[7]
                , (android.widget.LinearLayout) bindings[27]
                , (android.widget.LinearLayout) bindings[33]
                , (android.widget.LinearLayout) bindings[16]
                , (android.widget.LinearLayout) bindings[1]
                , (com.pelvomex.officemessenger.databinding.ChatPopupWindowBinding) bindings[3]
                , (android.widget.LinearLayout) bindings[25]
                , (androidx.appcompat.widget.Toolbar) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[26]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[37]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[35]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[36]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
                , (android.view.View) bindings[31]
        );
        // Registers each include as a contained binding of this one so its changes are reported to
        // onFieldChange. This must happen before invalidateAll below, which calls into both
        // includes.
        setContainedBinding(this.includeEditor);
        this.menuLayout.setTag(null);
        setContainedBinding(this.llKeyboardPanel);
        this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all flags with the full-invalidate bit 0x4 rather than OR-ing it,
                // discarding any separate include-change bits.
                dirtyFlags = 0x4L;
        }
        // Each include is invalidated too; otherwise it could keep stale views after this binding
        // rebinds.
        includeEditor.invalidateAll();
        llKeyboardPanel.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A pending rebind in either include counts as pending here, even when this binding's own
        // flags are 0.
        if (includeEditor.hasPendingBindings()) {
            return true;
        }
        if (llKeyboardPanel.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id without storing a value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Passes the same owner to both includes so any lifecycle-aware observation they do
        // follows this screen's lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        includeEditor.setLifecycleOwner(lifecycleOwner);
        llKeyboardPanel.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 routes to the html menu handler and 1 to the chat popup handler. Any other
        // id is ignored and returns false, meaning no rebind.
        switch (localFieldId) {
            case 0 :
                return onHtmlMenuChanged((com.pelvomex.officemessenger.databinding.HtmlMenuBinding) object, fieldId);
            case 1 :
                return onChatPopupChanged((com.pelvomex.officemessenger.databinding.ChatPopupWindowBinding) object, fieldId);
        }
        return false;
    }
    private boolean onHtmlMenuChanged(com.pelvomex.officemessenger.databinding.HtmlMenuBinding binding, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 marks the binding dirty: it ORs in 0x1 and returns true to request a
            // rebind. Other field ids return false.
            case 0 : {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChatPopupChanged(com.pelvomex.officemessenger.databinding.ChatPopupWindowBinding binding, int fieldId) {
        switch (fieldId) {
            // Same rule as the html menu handler, using bit 0x2. A change in both includes leaves
            // flags at 0x3.
            case 0 : {
                synchronized(this) {
                        dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Own flags are cleared before the includes execute. Include changes therefore do not
            // trigger view updates here; they only lead to executing the includes' own bindings.
            this.dirtyFlags = 0;
        }
        // Runs each include's pending bindings immediately within this pass instead of waiting for
        // a separate frame.
        executeBindingsOn(includeEditor);
        executeBindingsOn(llKeyboardPanel);
    }
}
