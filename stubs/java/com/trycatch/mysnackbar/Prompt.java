// Stand-in for the mysnackbar prompt kinds, each with its background colour.
package com.trycatch.mysnackbar;

import android.graphics.Color;

public enum Prompt {
    WARNING(Color.rgb(0xF5, 0x9A, 0x23));

    final int backgroundColor;

    Prompt(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
