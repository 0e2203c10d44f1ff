package com.pelvomex.officemessenger.projectlib.animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Item animator of the selected-member strip: the default add, remove, move and change animations. */
public class MemberItemAnimator extends DefaultItemAnimator {
}
