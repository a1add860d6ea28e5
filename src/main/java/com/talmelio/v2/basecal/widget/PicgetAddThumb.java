/*
 * Thumbnail tile with an action view and an image child; while the action state is active, the
 * action is dimmed and ignores clicks. Both children are found by id on every call, so the
 * inflated layout must contain them.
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

public class PicgetAddThumb extends FrameLayout implements ThumbContract {

	public PicgetAddThumb(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public void setActionState(boolean active) {
		int actionId = ViewIds.addThumbAction;
		// Active gives alpha 0.1 and no clicks; inactive restores full alpha and clickability.
		findViewById(actionId).setAlpha(active ? 0.1f : 1.0f);
		findViewById(actionId).setClickable(!active);

	}

	@Override
	public void setIconAction(View.OnClickListener clickListener) {
		findViewById(ViewIds.addThumbAction).setOnClickListener(clickListener);

	}

	@Override
	public void setThumbnail(Bitmap bitmap) {
		((ImageView) findViewById(ViewIds.addThumbImage)).setImageBitmap(bitmap);

	}

}
