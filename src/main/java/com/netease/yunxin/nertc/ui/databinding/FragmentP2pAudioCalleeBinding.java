/*
 * Holds typed references to the views of the fragment_p2p_audio_callee layout: a ConstraintLayout
 * root plus sixteen child views, made up of image views, text views, an avatar frame and a
 * constraint Group. Both inflate overloads end in bind, which looks up each child by resource id
 * in a fixed order. The binding is built only after every lookup has succeeded. The first id that
 * cannot be found aborts binding with a NullPointerException naming that id, so no binding is
 * returned with a missing child view.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garralin.cloudquery_leader.R;

public final class FragmentP2pAudioCalleeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind passes the cast root for both constructor arguments.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final FrameLayout flUserAvatar;

  @NonNull
  public final ImageView ivAccept;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final ImageView ivReject;

  @NonNull
  public final ImageView ivSwitchTipClose;

  @NonNull
  public final ImageView ivSwitchType;

  @NonNull
  public final ImageView ivUserInnerAvatar;

  /**
   * A ConstraintLayout Group: it does not hold the views it references as children, but lets their
   * visibility be set together.
   */
  @NonNull
  public final Group switchTypeTipGroup;

  @NonNull
  public final TextView tvAcceptTip;

  @NonNull
  public final TextView tvConnectingTip;

  @NonNull
  public final TextView tvOtherCallTip;

  @NonNull
  public final TextView tvRejectDesc;

  @NonNull
  public final TextView tvSwitchTip;

  @NonNull
  public final TextView tvSwitchTypeDesc;

  @NonNull
  public final TextView tvUserInnerAvatar;

  @NonNull
  public final TextView tvUserName;

  /**
   * Stores the views exactly as bind resolved them. The constructor is private, so bind is the
   * only way to get an instance, and bind checks every child first.
   */
  private FragmentP2pAudioCalleeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRoot, @NonNull FrameLayout flUserAvatar,
      @NonNull ImageView ivAccept, @NonNull ImageView ivBg, @NonNull ImageView ivReject,
      @NonNull ImageView ivSwitchTipClose, @NonNull ImageView ivSwitchType,
      @NonNull ImageView ivUserInnerAvatar, @NonNull Group switchTypeTipGroup,
      @NonNull TextView tvAcceptTip, @NonNull TextView tvConnectingTip,
      @NonNull TextView tvOtherCallTip, @NonNull TextView tvRejectDesc,
      @NonNull TextView tvSwitchTip, @NonNull TextView tvSwitchTypeDesc,
      @NonNull TextView tvUserInnerAvatar, @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.clRoot = clRoot;
    this.flUserAvatar = flUserAvatar;
    this.ivAccept = ivAccept;
    this.ivBg = ivBg;
    this.ivReject = ivReject;
    this.ivSwitchTipClose = ivSwitchTipClose;
    this.ivSwitchType = ivSwitchType;
    this.ivUserInnerAvatar = ivUserInnerAvatar;
    this.switchTypeTipGroup = switchTypeTipGroup;
    this.tvAcceptTip = tvAcceptTip;
    this.tvConnectingTip = tvConnectingTip;
    this.tvOtherCallTip = tvOtherCallTip;
    this.tvRejectDesc = tvRejectDesc;
    this.tvSwitchTip = tvSwitchTip;
    this.tvSwitchTypeDesc = tvSwitchTypeDesc;
    this.tvUserInnerAvatar = tvUserInnerAvatar;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentP2pAudioCalleeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentP2pAudioCalleeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params. The addView below does the
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_p2p_audio_callee, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentP2pAudioCalleeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Labeled block: any failed lookup breaks out to the throw that follows it, while full success
    // returns from inside. The code after the block therefore runs only on failure.
    missingId: {
      // A root that is not a ConstraintLayout fails here with ClassCastException before any child
      // lookup.
      ConstraintLayout view = (ConstraintLayout) rootView;
      id = R.id.flUserAvatar;
      FrameLayout flUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (flUserAvatar == null) {
        break missingId;
      }

      // Lookups stop at the first miss. For example, if flUserAvatar is found but ivAccept is not,
      // id is left at R.id.ivAccept and later views such as ivBg are never searched.
      id = R.id.ivAccept;
      ImageView ivAccept = ViewBindings.findChildViewById(rootView, id);
      if (ivAccept == null) {
        break missingId;
      }

      id = R.id.ivBg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.ivReject;
      ImageView ivReject = ViewBindings.findChildViewById(rootView, id);
      if (ivReject == null) {
        break missingId;
      }

      id = R.id.ivSwitchTipClose;
      ImageView ivSwitchTipClose = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchTipClose == null) {
        break missingId;
      }

      id = R.id.ivSwitchType;
      ImageView ivSwitchType = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchType == null) {
        break missingId;
      }

      id = R.id.ivUserInnerAvatar;
      ImageView ivUserInnerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserInnerAvatar == null) {
        break missingId;
      }

      id = R.id.switchTypeTipGroup;
      Group switchTypeTipGroup = ViewBindings.findChildViewById(rootView, id);
      if (switchTypeTipGroup == null) {
        break missingId;
      }

      id = R.id.tvAcceptTip;
      TextView tvAcceptTip = ViewBindings.findChildViewById(rootView, id);
      if (tvAcceptTip == null) {
        break missingId;
      }

      id = R.id.tvConnectingTip;
      TextView tvConnectingTip = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectingTip == null) {
        break missingId;
      }

      id = R.id.tvOtherCallTip;
      TextView tvOtherCallTip = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherCallTip == null) {
        break missingId;
      }

      id = R.id.tvRejectDesc;
      TextView tvRejectDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRejectDesc == null) {
        break missingId;
      }

      id = R.id.tvSwitchTip;
      TextView tvSwitchTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchTip == null) {
        break missingId;
      }

      id = R.id.tvSwitchTypeDesc;
      TextView tvSwitchTypeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchTypeDesc == null) {
        break missingId;
      }

      id = R.id.tvUserInnerAvatar;
      TextView tvUserInnerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvUserInnerAvatar == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups returned non-null views, so every @NonNull field
      // holds a real view.
      return new FragmentP2pAudioCalleeBinding((ConstraintLayout) rootView, view, flUserAvatar,
          ivAccept, ivBg, ivReject, ivSwitchTipClose, ivSwitchType, ivUserInnerAvatar,
          switchTypeTipGroup, tvAcceptTip, tvConnectingTip, tvOtherCallTip, tvRejectDesc,
          tvSwitchTip, tvSwitchTypeDesc, tvUserInnerAvatar, tvUserName);
    }
    // getResourceName turns the numeric id into its full resource name (package, type and entry),
    // so the message identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
