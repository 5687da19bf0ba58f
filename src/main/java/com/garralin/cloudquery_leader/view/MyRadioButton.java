/*
 * Radio button that shows a left drawable scaled to a square of configurable size, read from the
 * MyRadioButton styleable attributes. Only the constructor that takes just the attributes reads
 * them; the other constructors leave the compound drawables as the theme sets them.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.DensityUtil;

public class MyRadioButton extends androidx.appcompat.widget.AppCompatRadioButton {
    private Drawable drawableLeft;
    private int drawableSize;

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When the dimension attribute is absent, the size defaults to 10dp converted to pixels.
        int defSize = DensityUtil.dip2px(context,10);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MyRadioButton);

        drawableLeft = ta.getDrawable(0);// 获得位于索引位置为0的drawable属性
        drawableSize = (int)ta.getDimension(1,defSize);//获得位于索引位置为1的dimension属性
        ta.recycle();
        // setCompoundDrawables uses these bounds as given, so the drawable is drawn at
        // drawableSize by drawableSize whatever its own size is.
        drawableLeft.setBounds(0, 0, drawableSize, drawableSize);
        setCompoundDrawables(drawableLeft,null,null,null);
    }
}
