/*
 * Holds typed references to the views of the fragment_p2p_audio_caller layout: a ConstraintLayout
 * root plus eighteen children, among them image views, text views, a FrameLayout avatar holder and
 * a constraint Group. Inflation through either inflate overload always finishes in bind. bind
 * resolves each child by id, one after another, and returns a binding only when none is missing. A
 * missing child stops the lookups at that point and raises a NullPointerException whose message
 * carries the resource name of the id that failed.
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

public final class FragmentP2pAudioCallerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up separately: bind casts the root and passes it here as well, so clRoot and
   * getRoot() return the same view.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final FrameLayout flUserAvatar;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final ImageView ivCallMuteAudio;

  @NonNull
  public final ImageView ivCallSpeaker;

  @NonNull
  public final ImageView ivCallSwitchType;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivFloatingWindow;

  @NonNull
  public final ImageView ivSwitchTipClose;

  @NonNull
  public final ImageView ivUserInnerAvatar;

  /**
   * Constraint Group helper. It references other views by id so their visibility can be changed
   * together, rather than containing them.
   */
  @NonNull
  public final Group switchTypeTipGroup;

  @NonNull
  public final TextView tvCallMuteAudioTip;

  @NonNull
  public final TextView tvCallSpeakerTip;

  @NonNull
  public final TextView tvCallSwitchTypeDesc;

  @NonNull
  public final TextView tvCancelTip;

  @NonNull
  public final TextView tvOtherCallTip;

  @NonNull
  public final TextView tvSwitchTip;

  @NonNull
  public final TextView tvUserInnerAvatar;

  @NonNull
  public final TextView tvUserName;

  /**
   * Private, so instances come only from bind, after bind has confirmed all eighteen children
   * exist. Argument order must match the call in bind, since many parameters share a type and a
   * swap would still compile.
   */
  private FragmentP2pAudioCallerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRoot, @NonNull FrameLayout flUserAvatar,
      @NonNull ImageView ivBg, @NonNull ImageView ivCallMuteAudio,
      @NonNull ImageView ivCallSpeaker, @NonNull ImageView ivCallSwitchType,
      @NonNull ImageView ivCancel, @NonNull ImageView ivFloatingWindow,
      @NonNull ImageView ivSwitchTipClose, @NonNull ImageView ivUserInnerAvatar,
      @NonNull Group switchTypeTipGroup, @NonNull TextView tvCallMuteAudioTip,
      @NonNull TextView tvCallSpeakerTip, @NonNull TextView tvCallSwitchTypeDesc,
      @NonNull TextView tvCancelTip, @NonNull TextView tvOtherCallTip,
      @NonNull TextView tvSwitchTip, @NonNull TextView tvUserInnerAvatar,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.clRoot = clRoot;
    this.flUserAvatar = flUserAvatar;
    this.ivBg = ivBg;
    this.ivCallMuteAudio = ivCallMuteAudio;
    this.ivCallSpeaker = ivCallSpeaker;
    this.ivCallSwitchType = ivCallSwitchType;
    this.ivCancel = ivCancel;
    this.ivFloatingWindow = ivFloatingWindow;
    this.ivSwitchTipClose = ivSwitchTipClose;
    this.ivUserInnerAvatar = ivUserInnerAvatar;
    this.switchTypeTipGroup = switchTypeTipGroup;
    this.tvCallMuteAudioTip = tvCallMuteAudioTip;
    this.tvCallSpeakerTip = tvCallSpeakerTip;
    this.tvCallSwitchTypeDesc = tvCallSwitchTypeDesc;
    this.tvCancelTip = tvCancelTip;
    this.tvOtherCallTip = tvOtherCallTip;
    this.tvSwitchTip = tvSwitchTip;
    this.tvUserInnerAvatar = tvUserInnerAvatar;
    this.tvUserName = tvUserName;
  }

  /**
   * Returns the ConstraintLayout that bind received, which is also the object held in clRoot.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentP2pAudioCallerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching, so the root carries no
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentP2pAudioCallerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view manually keeps attaching optional.
    // parent may be null only when attachToParent is false, since addView is called on it
    // otherwise.
    View root = inflater.inflate(R.layout.fragment_p2p_audio_caller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentP2pAudioCallerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup jumps to the end of this labeled block. Only a complete set of views
    // reaches the return statement inside it, so the code after the block is the failure path.
    missingId: {
      // Casting first means a root of the wrong type fails with ClassCastException before any
      // child is searched.
      ConstraintLayout view = (ConstraintLayout) rootView;
      // id is overwritten before every lookup, so after a break it names exactly the view that was
      // not found.
      id = R.id.flUserAvatar;
      FrameLayout flUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (flUserAvatar == null) {
        break missingId;
      }

      id = R.id.ivBg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.ivCallMuteAudio;
      ImageView ivCallMuteAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivCallMuteAudio == null) {
        break missingId;
      }

      id = R.id.ivCallSpeaker;
      ImageView ivCallSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (ivCallSpeaker == null) {
        break missingId;
      }

      id = R.id.ivCallSwitchType;
      ImageView ivCallSwitchType = ViewBindings.findChildViewById(rootView, id);
      if (ivCallSwitchType == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      // Example: with the first six views found and ivFloatingWindow absent, the block exits here
      // with id set to R.id.ivFloatingWindow, and the remaining eleven ids are never looked up.
      id = R.id.ivFloatingWindow;
      ImageView ivFloatingWindow = ViewBindings.findChildViewById(rootView, id);
      if (ivFloatingWindow == null) {
        break missingId;
      }

      id = R.id.ivSwitchTipClose;
      ImageView ivSwitchTipClose = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchTipClose == null) {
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

      id = R.id.tvCallMuteAudioTip;
      TextView tvCallMuteAudioTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCallMuteAudioTip == null) {
        break missingId;
      }

      id = R.id.tvCallSpeakerTip;
      TextView tvCallSpeakerTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCallSpeakerTip == null) {
        break missingId;
      }

      id = R.id.tvCallSwitchTypeDesc;
      TextView tvCallSwitchTypeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCallSwitchTypeDesc == null) {
        break missingId;
      }

      id = R.id.tvCancelTip;
      TextView tvCancelTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelTip == null) {
        break missingId;
      }

      id = R.id.tvOtherCallTip;
      TextView tvOtherCallTip = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherCallTip == null) {
        break missingId;
      }

      id = R.id.tvSwitchTip;
      TextView tvSwitchTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchTip == null) {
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

      // All eighteen children were found at this point; the root is passed twice, first as
      // rootView and then as clRoot.
      return new FragmentP2pAudioCallerBinding((ConstraintLayout) rootView, view, flUserAvatar,
          ivBg, ivCallMuteAudio, ivCallSpeaker, ivCallSwitchType, ivCancel, ivFloatingWindow,
          ivSwitchTipClose, ivUserInnerAvatar, switchTypeTipGroup, tvCallMuteAudioTip,
          tvCallSpeakerTip, tvCallSwitchTypeDesc, tvCancelTip, tvOtherCallTip, tvSwitchTip,
          tvUserInnerAvatar, tvUserName);
    }
    // getResourceName resolves the numeric id to its package-qualified name, so the exception
    // message names the view rather than showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
