/*
 * Binds the fragment_group_member layout, whose root is a single RecyclerView, and exposes that
 * one view both as getRoot() and as rvItemUserGroup. No child lookups are needed, so binding
 * cannot fail on a missing id, only on a null or wrongly typed root. Both inflate overloads finish
 * in bind.
 */
package com.netease.yunxin.nertc.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.garralin.cloudquery_leader.R;

public final class FragmentGroupMemberBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView rvItemUserGroup;

  private FragmentGroupMemberBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView rvItemUserGroup) {
    this.rootView = rootView;
    this.rvItemUserGroup = rvItemUserGroup;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView afterwards keeps attaching optional; with
    // attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_group_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupMemberBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is also the rvItemUserGroup view.
    RecyclerView view = (RecyclerView) rootView;

    return new FragmentGroupMemberBinding((RecyclerView) rootView, view);
  }
}
