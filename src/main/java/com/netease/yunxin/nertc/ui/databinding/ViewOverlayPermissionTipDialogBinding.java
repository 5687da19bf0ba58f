/*
 * Holds the views of the overlay-permission tip dialog: a divider and the title, content and OK
 * texts under a ConstraintLayout root. inflate() creates the view tree and passes its root to
 * bind(). bind() finds the four children by ID and stops at the first one that is absent,
 * reporting it by resource name in a NullPointerException.
 */
package com.netease.yunxin.nertc.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.garralin.cloudquery_leader.R;

import androidx.viewbinding.ViewBindings;

public final class ViewOverlayPermissionTipDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divide;

  @NonNull
  public final TextView tvTipContent;

  @NonNull
  public final TextView tvTipOk;

  @NonNull
  public final TextView tvTipTitle;

  private ViewOverlayPermissionTipDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divide, @NonNull TextView tvTipContent, @NonNull TextView tvTipOk,
      @NonNull TextView tvTipTitle) {
    this.rootView = rootView;
    this.divide = divide;
    this.tvTipContent = tvTipContent;
    this.tvTipOk = tvTipOk;
    this.tvTipTitle = tvTipTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOverlayPermissionTipDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOverlayPermissionTipDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, then adds the root itself if asked to; a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.view_overlay_permission_tip_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOverlayPermissionTipDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so when a lookup breaks out, the message below names
    // exactly that view. Example: a layout lacking tv_tip_ok breaks at the third lookup, and the
    // title lookup never runs.
    missingId: {
      id = R.id.divide;
      View divide = ViewBindings.findChildViewById(rootView, id);
      if (divide == null) {
        break missingId;
      }

      id = R.id.tv_tip_content;
      TextView tvTipContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTipContent == null) {
        break missingId;
      }

      id = R.id.tv_tip_ok;
      TextView tvTipOk = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTipOk == null) {
        break missingId;
      }

      id = R.id.tv_tip_title;
      TextView tvTipTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTipTitle == null) {
        break missingId;
      }

      // Requires the inflated root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ViewOverlayPermissionTipDialogBinding((ConstraintLayout) rootView, divide,
          tvTipContent, tvTipOk, tvTipTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
