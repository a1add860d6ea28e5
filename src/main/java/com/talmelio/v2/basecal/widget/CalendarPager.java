/*
 * ViewPager that, on its first draw, takes one sixth of its height and reports it to an optional
 * observer.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CalendarPager extends ViewPager {

    private boolean measured = false;
    private float pageHeight = 0;
    private HeightObserver heightObserver;

    public CalendarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Computed once during drawing, since the height is known by then. Later size changes are
        // not reported, and an observer set after the first draw never receives the value.
        if (!measured) {
            pageHeight = getHeight() / 6.0F;
            measured = true;
            if(heightObserver!=null){
                heightObserver.onHeightMeasured(pageHeight);
            }
        }
        super.dispatchDraw(canvas);
    }

    public void setHeightObserver(HeightObserver observer) {
        this.heightObserver = observer;
    }

    public interface HeightObserver{

        void onHeightMeasured(float height);

    }


}
