/*
 * Image view that, when it has a drawable, ignores the parent's height and takes one of three
 * fixed sizes chosen by the drawable's shape: landscape, portrait or square, each with the same
 * width dimension.
 */
package com.dornebex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obbenex.paytrenmessenger.R;

public class ResizeableImageView extends ImageView {

	private static final String TAG = ResizeableImageView.class.getSimpleName();
	private Context context;

	public ResizeableImageView(Context context) {
		super(context);
		this.context = context;

	}

	public ResizeableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public ResizeableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Drawable d = getDrawable();

		if (d != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Height scales the offered width by the drawable's aspect ratio, so the comparison
			// below follows the drawable's shape. For example, a width of 300 and a 400x200
			// drawable give 150, which is the landscape case. A width of 0 gives 0 and takes the
			// square case.
			int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
			int widthMin = (int) context.getResources().getDimension(R.dimen.bubble_thumbnail_dimen_normal);
			int heightMinPortrait = (int) context.getResources().getDimension(R.dimen.bubble_image_height_portrait);
			int heightMinLandscape = (int) context.getResources().getDimension(R.dimen.bubble_image_height_lansdcape);
			// fixed size chosen by the drawable's orientation
			if (width > height) {

				setMeasuredDimension(widthMin, heightMinLandscape);
			} else if (width < height) {

				setMeasuredDimension(widthMin, heightMinPortrait);
			} else if (width == height) {

				setMeasuredDimension(widthMin, widthMin);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
