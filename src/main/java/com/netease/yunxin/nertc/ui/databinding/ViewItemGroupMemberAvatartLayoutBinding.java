/*
 * Binds the view_item_group_member_avatart_layout layout, a RelativeLayout root with one required
 * ImageView found under the id iv_user. inflate builds the tree and calls bind, which returns the
 * binding or throws if that image is missing.
 */
package com.netease.yunxin.nertc.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garralin.cloudquery_leader.R;

import androidx.viewbinding.ViewBindings;

public final class ViewItemGroupMemberAvatartLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivUser;

  private ViewItemGroupMemberAvatartLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivUser) {
    this.rootView = rootView;
    this.ivUser = ivUser;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemGroupMemberAvatartLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemGroupMemberAvatartLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the returned view is the RelativeLayout root. A true attachToParent
    // needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.view_item_group_member_avatart_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemGroupMemberAvatartLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, reported if that view is missing.
    int id;
    // There is only one lookup, so a break here always reports iv_user.
    missingId: {
      id = R.id.iv_user;
      ImageView ivUser = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivUser == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, or ClassCastException is thrown.
      return new ViewItemGroupMemberAvatartLayoutBinding((RelativeLayout) rootView, ivUser);
    }
    // Runs only after the break. getResourceName turns the id into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
