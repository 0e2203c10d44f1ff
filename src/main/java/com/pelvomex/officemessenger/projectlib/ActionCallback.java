/*
 * Two-way result callback: one method for confirming, one for cancelling.
 */
package com.pelvomex.officemessenger.projectlib;

public interface ActionCallback
{
	void onConfirm();
	void onCancel();
}
