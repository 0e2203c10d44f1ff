/*
 * Callback pair that showOptionalConfirm calls from its positive and negative buttons.
 */
package com.pelvomex.officemessenger.projectlib;

public interface ConfirmListener
{
    void onConfirm();

    void onCancel();
}
