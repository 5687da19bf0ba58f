/*
 * Static helpers for reading a color attribute from the context's theme and for setting a view's
 * background drawable.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ThemeUtils {
  public static int getThemeColor(Context context, int attr) {
    return resolveColor(context, attr, 0);
  }

  public static int resolveColor(Context context, int attr, int fallback) {
    // Resolves the single attribute against the current theme. getColor returns the fallback when
    // the attribute is unset, and getThemeColor passes 0 as the fallback.
    TypedArray arr = context.getTheme().obtainStyledAttributes(new int[] { attr });
    try {
      return arr.getColor(0, fallback);
    } finally {
      // The finally block recycles the TypedArray even if getColor throws.
      arr.recycle();
    }
  }

  public static void setBackground(final View view, Drawable drawable) {
    view.setBackground(drawable);
  }
}
