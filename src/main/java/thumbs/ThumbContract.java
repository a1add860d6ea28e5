/*
 * Lets the strip's adapter drive any tile view through three calls: mark it selected, attach its
 * icon's click handler and set its picture.
 */
package thumbs;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A tile of the picture widget's thumbnail strip (adapter.PicgetAdapter).
 */
public interface ThumbContract {

	/** Shows the tile as the one selected. */
	void setActionState(boolean active);

	void setIconAction(View.OnClickListener clickListener);

	void setThumbnail(Bitmap bitmap);
}
