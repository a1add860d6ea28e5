/*
 * Holds an icon and a text label and lets callers set the image, the icon size and the text.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

public class ActionIconLabel extends RelativeLayout{

    private AppCompatImageView icon;
    private TextView label;

    public ActionIconLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconImageRes(int res){
        icon.setImageResource(res);
    }

    /**
     * Only the layout params change, so the new size shows on the next layout pass.
     */
    public void setIconSize(int size){
        this.icon.getLayoutParams().width = size;
        this.icon.getLayoutParams().height = size;
    }

    public void setText(int resId){
        this.label.setText(resId);
    }

    public void setText(String txt){
        this.label.setText(txt);
    }

    /**
     * The size is in raw pixels, not scaled units, so callers pass values already converted.
     */
    public void setTextSize(float size){
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size );
    }


}
