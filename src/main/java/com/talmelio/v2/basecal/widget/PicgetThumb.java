/*
 * Thumbnail tile that shows its action view only while the action state is active and shows a
 * bitmap in its image child. Both children are found by id on every call, so they must exist in
 * the inflated layout.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.resources.ViewIds;

import thumbs.ThumbContract;

public class PicgetThumb extends FrameLayout implements ThumbContract{

	public PicgetThumb(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setActionState(boolean active) {
		// GONE removes the action from the layout as well as from view, so it takes no space while
		// inactive.
		findViewById(ViewIds.thumbAction).setVisibility(active ? VISIBLE : GONE);
	}

	@Override
	public void setIconAction(View.OnClickListener clickListener) {
		findViewById(ViewIds.thumbAction).setOnClickListener(clickListener);
	}

	@Override
	public void setThumbnail(Bitmap bitmap) {
		((ImageView) findViewById(ViewIds.thumbImage)).setImageBitmap(bitmap);
	}

}
