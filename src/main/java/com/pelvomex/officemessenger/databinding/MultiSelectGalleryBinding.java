/*
 * Exposes the gallery screen's detail container, folder container and multi-select grid as typed
 * fields for a concrete binding such as GalleryBinding, which resolves the views and passes them
 * to the constructor.
 */
package com.pelvomex.officemessenger.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.pelvomex.officemessenger.ui.main.gallery.MultiSelectGridView;

public abstract class MultiSelectGalleryBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout detailContainer;

  @NonNull
  public final FrameLayout folderContainer;

  @NonNull
  public final MultiSelectGridView gridView;

  protected MultiSelectGalleryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, FrameLayout detailContainer, FrameLayout folderContainer,
      MultiSelectGridView gridView, Toolbar toolbar) {
    // Records the binding component, the root and the count of observed local fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.detailContainer = detailContainer;
    this.folderContainer = folderContainer;
    this.gridView = gridView;
  }
}
