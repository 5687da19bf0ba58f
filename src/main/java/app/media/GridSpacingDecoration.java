package app.media;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  private int spanCount;
  private int spacing;

  /**
   * Applies the spacing to the left and bottom of each item; items in the first
   * column get no left offset.
   */
  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.left = spacing;
    outRect.bottom = spacing;
    // Position modulo spanCount matches the column only when every item spans exactly one column.
    if (parent.getChildLayoutPosition(view) % spanCount == 0) {
      outRect.left = 0;
    }
  }

  public GridSpacingDecoration(int spanCount, int spacing) {
    this.spanCount = spanCount;
    this.spacing = spacing;
  }
}
