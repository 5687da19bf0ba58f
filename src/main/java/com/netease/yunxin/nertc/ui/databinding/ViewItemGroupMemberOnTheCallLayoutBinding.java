/*
 * Holds the views of one group-call member item: a focus flag, an avatar, an accept-tip text, a
 * user name and a video container, under a ConstraintLayout root. inflate() builds the layout's
 * view tree and hands its root to bind(). bind() looks up each child by ID and wraps the five
 * children and the root in one binding. A missing child ends with a NullPointerException that
 * names the missing resource.
 */
package com.netease.yunxin.nertc.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.garralin.cloudquery_leader.R;

import androidx.viewbinding.ViewBindings;

public final class ViewItemGroupMemberOnTheCallLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View focusFlag;

  @NonNull
  public final ImageView ivUserAvatar;

  @NonNull
  public final TextView tvTipToAccept;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final FrameLayout userVideoView;

  private ViewItemGroupMemberOnTheCallLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull View focusFlag, @NonNull ImageView ivUserAvatar, @NonNull TextView tvTipToAccept,
      @NonNull TextView tvUserName, @NonNull FrameLayout userVideoView) {
    this.rootView = rootView;
    this.focusFlag = focusFlag;
    this.ivUserAvatar = ivUserAvatar;
    this.tvTipToAccept = tvTipToAccept;
    this.tvUserName = tvUserName;
    this.userVideoView = userVideoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemGroupMemberOnTheCallLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the inflated root is detached and gets no layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemGroupMemberOnTheCallLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root here; it is added by hand below when attachToParent is
    // true. In that case the parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.view_item_group_member_on_the_call_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemGroupMemberOnTheCallLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first missing view's
    // ID. Example: if tvTipToAccept is absent, id is R.id.tvTipToAccept and the lookups for
    // tvUserName and userVideoView are skipped.
    missingId: {
      id = R.id.focusFlag;
      View focusFlag = ViewBindings.findChildViewById(rootView, id);
      if (focusFlag == null) {
        break missingId;
      }

      id = R.id.ivUserAvatar;
      ImageView ivUserAvatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.tvTipToAccept;
      TextView tvTipToAccept = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTipToAccept == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.userVideoView;
      FrameLayout userVideoView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (userVideoView == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new ViewItemGroupMemberOnTheCallLayoutBinding((ConstraintLayout) rootView, focusFlag,
          ivUserAvatar, tvTipToAccept, tvUserName, userVideoView);
    }
    // Turns the numeric ID into its resource name so the exception message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
