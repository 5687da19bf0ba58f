/*
 * Binds the view_group_member_page layout, a ConstraintLayout that holds four included item views
 * and two Guideline helpers. inflate builds the tree and calls bind. bind finds each item view by
 * id and immediately wraps it in its own ViewItemGroupMemberOnTheCallLayoutBinding, so callers
 * reach an item's inner views through item1 to item4. The guidelines are checked last. The first
 * missing id in that order stops bind with an exception.
 */
package com.netease.yunxin.nertc.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.garralin.cloudquery_leader.R;

import androidx.viewbinding.ViewBindings;

public final class ViewGroupMemberPageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding rather than a raw view. The item's root and its children are reached
   * through this object.
   */
  @NonNull
  public final ViewItemGroupMemberOnTheCallLayoutBinding item1;

  @NonNull
  public final ViewItemGroupMemberOnTheCallLayoutBinding item2;

  @NonNull
  public final ViewItemGroupMemberOnTheCallLayoutBinding item3;

  @NonNull
  public final ViewItemGroupMemberOnTheCallLayoutBinding item4;

  /**
   * lineH and lineV are ConstraintLayout Guideline helpers, found by id like ordinary children.
   */
  @NonNull
  public final Guideline lineH;

  @NonNull
  public final Guideline lineV;

  /**
   * Private, so instances come only from bind, which has already created the four nested bindings.
   */
  private ViewGroupMemberPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewItemGroupMemberOnTheCallLayoutBinding item1,
      @NonNull ViewItemGroupMemberOnTheCallLayoutBinding item2,
      @NonNull ViewItemGroupMemberOnTheCallLayoutBinding item3,
      @NonNull ViewItemGroupMemberOnTheCallLayoutBinding item4, @NonNull Guideline lineH,
      @NonNull Guideline lineV) {
    this.rootView = rootView;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
    this.item4 = item4;
    this.lineH = lineH;
    this.lineV = lineV;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGroupMemberPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGroupMemberPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the returned view is the page root. A true attachToParent then needs a
    // non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.view_group_member_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the cast in the return throws ClassCastException.
   */
  @NonNull
  public static ViewGroupMemberPageBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, reported if that view is missing.
    int id;
    // A null lookup breaks here with id naming that view. Reaching the return means all six ids
    // were found.
    missingId: {
      id = R.id.item1;
      View item1 = ViewBindings.findChildViewById(rootView, id);
      if (item1 == null) {
        break missingId;
      }
      // The nested bind runs as soon as item1 is found, before item2 is looked up. Any exception
      // it raises therefore comes ahead of later lookups in this block.
      ViewItemGroupMemberOnTheCallLayoutBinding binding_item1 = ViewItemGroupMemberOnTheCallLayoutBinding.bind(item1);

      id = R.id.item2;
      View item2 = ViewBindings.findChildViewById(rootView, id);
      if (item2 == null) {
        break missingId;
      }
      ViewItemGroupMemberOnTheCallLayoutBinding binding_item2 = ViewItemGroupMemberOnTheCallLayoutBinding.bind(item2);

      id = R.id.item3;
      View item3 = ViewBindings.findChildViewById(rootView, id);
      if (item3 == null) {
        break missingId;
      }
      ViewItemGroupMemberOnTheCallLayoutBinding binding_item3 = ViewItemGroupMemberOnTheCallLayoutBinding.bind(item3);

      id = R.id.item4;
      View item4 = ViewBindings.findChildViewById(rootView, id);
      if (item4 == null) {
        break missingId;
      }
      ViewItemGroupMemberOnTheCallLayoutBinding binding_item4 = ViewItemGroupMemberOnTheCallLayoutBinding.bind(item4);

      id = R.id.lineH;
      Guideline lineH = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (lineH == null) {
        break missingId;
      }

      id = R.id.lineV;
      Guideline lineV = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (lineV == null) {
        break missingId;
      }

      // The page receives the nested bindings, not the raw item views, so item roots are reached
      // through each binding.
      return new ViewGroupMemberPageBinding((ConstraintLayout) rootView, binding_item1,
          binding_item2, binding_item3, binding_item4, lineH, lineV);
    }
    // Reached only through a break. getResourceName turns the stored id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
