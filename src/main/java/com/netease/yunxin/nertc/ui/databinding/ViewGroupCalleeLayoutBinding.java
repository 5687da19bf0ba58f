/*
 * Gives typed references to the views of the view_group_callee_layout layout, which holds accept
 * and reject images, avatar images, a RecyclerView and several text views. inflate creates the
 * tree and passes its root to bind. bind looks up ten children in a fixed order and passes them to
 * the private constructor. If any child is absent, bind throws and names the first one missing.
 * Unlike the on-the-call fragment binding, the root is kept only as rootView, with no separate
 * field for it.
 */
package com.netease.yunxin.nertc.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;

import androidx.viewbinding.ViewBindings;

public final class ViewGroupCalleeLayoutBinding {
  /**
   * The ConstraintLayout root given to bind, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAccept;

  @NonNull
  public final ImageView ivReject;

  @NonNull
  public final ImageView ivUserAvatar;

  @NonNull
  public final ImageView ivUserAvatarBlur;

  /**
   * Only the RecyclerView itself is bound here. Its adapter and layout manager are left to the
   * caller.
   */
  @NonNull
  public final RecyclerView rvUserAvatar;

  @NonNull
  public final TextView tvAcceptTip;

  @NonNull
  public final TextView tvOtherCallTip;

  @NonNull
  public final TextView tvOtherCount;

  @NonNull
  public final TextView tvRejectDesc;

  @NonNull
  public final TextView tvUserName;

  /**
   * Private, so bind is the only path in. It stores the references without checks, relying on
   * bind's null checks.
   */
  private ViewGroupCalleeLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAccept,
      @NonNull ImageView ivReject, @NonNull ImageView ivUserAvatar,
      @NonNull ImageView ivUserAvatarBlur, @NonNull RecyclerView rvUserAvatar,
      @NonNull TextView tvAcceptTip, @NonNull TextView tvOtherCallTip,
      @NonNull TextView tvOtherCount, @NonNull TextView tvRejectDesc, @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.ivAccept = ivAccept;
    this.ivReject = ivReject;
    this.ivUserAvatar = ivUserAvatar;
    this.ivUserAvatarBlur = ivUserAvatarBlur;
    this.rvUserAvatar = rvUserAvatar;
    this.tvAcceptTip = tvAcceptTip;
    this.tvOtherCallTip = tvOtherCallTip;
    this.tvOtherCount = tvOtherCount;
    this.tvRejectDesc = tvRejectDesc;
    this.tvUserName = tvUserName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGroupCalleeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGroupCalleeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the returned view is the layout root. A true attachToParent needs a
    // non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.view_group_callee_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attach, so a missing view still leaves root added to parent when bind throws.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout of this layout. A different root class fails the cast in
   * the return with ClassCastException.
   */
  @NonNull
  public static ViewGroupCalleeLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, reported if that view is missing.
    int id;
    // Each null result breaks here with id still set to the failing lookup. For example, if only
    // tvOtherCount is absent, seven lookups pass and the eighth reports tvOtherCount.
    missingId: {
      id = R.id.ivAccept;
      ImageView ivAccept = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAccept == null) {
        break missingId;
      }

      id = R.id.ivReject;
      ImageView ivReject = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivReject == null) {
        break missingId;
      }

      id = R.id.ivUserAvatar;
      ImageView ivUserAvatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.ivUserAvatarBlur;
      ImageView ivUserAvatarBlur = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatarBlur == null) {
        break missingId;
      }

      id = R.id.rvUserAvatar;
      // A view that has this id but is not a RecyclerView throws ClassCastException, not the
      // missing-view error.
      RecyclerView rvUserAvatar = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvUserAvatar == null) {
        break missingId;
      }

      id = R.id.tvAcceptTip;
      TextView tvAcceptTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAcceptTip == null) {
        break missingId;
      }

      id = R.id.tvOtherCallTip;
      TextView tvOtherCallTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOtherCallTip == null) {
        break missingId;
      }

      id = R.id.tvOtherCount;
      TextView tvOtherCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOtherCount == null) {
        break missingId;
      }

      id = R.id.tvRejectDesc;
      TextView tvRejectDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRejectDesc == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // All ten references have passed their null checks by this point.
      return new ViewGroupCalleeLayoutBinding((ConstraintLayout) rootView, ivAccept, ivReject,
          ivUserAvatar, ivUserAvatarBlur, rvUserAvatar, tvAcceptTip, tvOtherCallTip, tvOtherCount,
          tvRejectDesc, tvUserName);
    }
    // Reached only through a break. getResourceName turns the stored id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
