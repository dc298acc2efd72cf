/*
 * SurfaceView subclass that rotates the canvas in its drawing hooks. onDraw logs and rotates by
 * 100 degrees about point (10, 10). draw rotates by -90 degrees after the default drawing.
 */
package com.bradera.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.bradera.util.Log;

/**
 * Define a general SurfaceView that can do rotation
 */
public class CfSurfaceView extends SurfaceView {

	final protected Paint rectanglePaint = new Paint();

	public CfSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CfSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public CfSurfaceView(Context context) {
        super(context);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(CfSurfaceView.class.getName(), "ONDRAW SURFACEVIEW");
        canvas.rotate(100, 10, 10);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The rotation is applied after super.draw returns, so it affects only drawing done on
		// this canvas later.
		canvas.rotate(-90);
		canvas.save();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
}
