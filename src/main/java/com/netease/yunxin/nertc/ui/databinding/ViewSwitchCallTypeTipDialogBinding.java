/*
 * Holds the views of the call-type switch tip dialog: horizontal and vertical dividers plus the
 * title, content, accept and reject texts, all under a ConstraintLayout root. inflate() builds the
 * view tree and sends its root to bind(). bind() resolves the six children by ID in declaration
 * order. The first missing child stops the binding and is reported by resource name in a
 * NullPointerException; otherwise one binding object holds all six views and the root.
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

public final class ViewSwitchCallTypeTipDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divide;

  @NonNull
  public final View divideVertical;

  @NonNull
  public final TextView tvTipAccept;

  @NonNull
  public final TextView tvTipContent;

  @NonNull
  public final TextView tvTipReject;

  @NonNull
  public final TextView tvTipTitle;

  private ViewSwitchCallTypeTipDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divide, @NonNull View divideVertical, @NonNull TextView tvTipAccept,
      @NonNull TextView tvTipContent, @NonNull TextView tvTipReject, @NonNull TextView tvTipTitle) {
    this.rootView = rootView;
    this.divide = divide;
    this.divideVertical = divideVertical;
    this.tvTipAccept = tvTipAccept;
    this.tvTipContent = tvTipContent;
    this.tvTipReject = tvTipReject;
    this.tvTipTitle = tvTipTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSwitchCallTypeTipDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller must add the returned root to
    // a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSwitchCallTypeTipDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and only then calls addView when attachToParent is true; that path needs a
    // non-null parent, or it throws.
    View root = inflater.inflate(R.layout.view_switch_call_type_tip_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSwitchCallTypeTipDialogBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup id is set to the view about to be searched, so after a break it
    // identifies the first child not found. Example: if divide_vertical is missing, the lookup for
    // divide succeeds and the second lookup breaks with id equal to R.id.divide_vertical; the
    // accept, content, reject and title lookups never run.
    missingId: {
      id = R.id.divide;
      View divide = ViewBindings.findChildViewById(rootView, id);
      if (divide == null) {
        break missingId;
      }

      id = R.id.divide_vertical;
      View divideVertical = ViewBindings.findChildViewById(rootView, id);
      if (divideVertical == null) {
        break missingId;
      }

      id = R.id.tv_tip_accept;
      TextView tvTipAccept = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTipAccept == null) {
        break missingId;
      }

      id = R.id.tv_tip_content;
      TextView tvTipContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTipContent == null) {
        break missingId;
      }

      id = R.id.tv_tip_reject;
      TextView tvTipReject = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTipReject == null) {
        break missingId;
      }

      id = R.id.tv_tip_title;
      TextView tvTipTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTipTitle == null) {
        break missingId;
      }

      // Succeeds only when the inflated root is a ConstraintLayout; another root type throws
      // ClassCastException.
      return new ViewSwitchCallTypeTipDialogBinding((ConstraintLayout) rootView, divide,
          divideVertical, tvTipAccept, tvTipContent, tvTipReject, tvTipTitle);
    }
    // getResourceName maps the failed ID to its name so the error identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
