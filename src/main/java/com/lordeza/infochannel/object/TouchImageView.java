/*
 * Draws its drawable through one matrix, which fitToView resets to a centred fit whenever the
 * bitmap or the view size changes. Every touch goes first to a ScaleGestureDetector, which scales
 * about the pinch focus within limits; single-finger moves translate the matrix. After either,
 * fixTrans pulls the translation back, so the image covers the view or sits centred in it. mode
 * records whether the current gesture is a drag or a pinch, and that decides both panning and tap
 * detection.
 */
package com.lordeza.infochannel.object;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Image view with pinch zoom (between 1x and the maximum zoom) and drag to pan. At 1x the image
 * fits the view and is centred. Used by the hotel map and by the portail's gallery overlay. A
 * single tap (no drag, no pinch) is handed to the activity given by setActivity as Back.
 */
public class TouchImageView extends ImageView {

	/**
	 * DRAG is set on every down and ZOOM when a pinch begins; NONE is set on up, pointer up or
	 * cancel. Only DRAG pans, so after a pinch the remaining finger does not pan until a new down.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix matrix = new Matrix();
	private int mode = NONE;
	private PointF last = new PointF();
	private PointF start = new PointF();
	private int touchSlop;
	private float minScale = 1f;
	private float maxScale = 3f;
	/**
	 * Zoom relative to the fitted size; the on-screen image size is origWidth or origHeight times
	 * saveScale.
	 */
	private float saveScale = 1f;
	private float origWidth, origHeight;
	private int viewWidth, viewHeight;
	private ScaleGestureDetector mScaleDetector;
	private Activity activity;

	public TouchImageView(Context context) {
		super(context);
		sharedConstructing(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedConstructing(context);
	}

	private void sharedConstructing(Context context) {
		super.setClickable(true);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// Distance in pixels under which a released touch still counts as a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees each event before the switch, so it can set ZOOM before any
				// move is handled.
				mScaleDetector.onTouchEvent(event);
				PointF curr = new PointF(event.getX(), event.getY());
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					last.set(curr);
					start.set(curr);
					mode = DRAG;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						// An axis pans only while the zoomed image is wider or taller than the
						// view. For example, origWidth 300 at saveScale 1.5 gives 450, which is
						// over a 400 view, so horizontal drags move it.
						float dx = origWidth * saveScale > viewWidth ? curr.x - last.x : 0;
						float dy = origHeight * saveScale > viewHeight ? curr.y - last.y : 0;
						matrix.postTranslate(dx, dy);
						fixTrans();
						last.set(curr.x, curr.y);
					}
					break;
				case MotionEvent.ACTION_UP:
					// A tap means no pinch started (mode is still DRAG) and the finger ended less
					// than touchSlop from where it went down.
					if (mode == DRAG && activity != null && Math.hypot(curr.x - start.x, curr.y - start.y) < touchSlop) {
						activity.onBackPressed();
					}
					// fall through
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					mode = NONE;
					break;
				}
				setImageMatrix(matrix);
				// Returning true keeps the rest of the gesture coming to this listener.
				return true;
			}
		});
	}

	/** The screen that shows this view; a single tap is handed to it as Back. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setMaxZoom(float x) {
		maxScale = x;
	}

	/** Back to 1x, the image fitted and centred in the view. */
	public void setToCenter() {
		fitToView();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// The view size is known only from here; until then viewWidth is 0 and fitToView returns
		// early.
		fitToView();
	}

	private void fitToView() {
		saveScale = 1f;
		mode = NONE;
		Drawable drawable = getDrawable();
		// Without a sized drawable or a sized view, only the zoom and mode are reset and the
		// matrix is left as it was.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| viewWidth == 0 || viewHeight == 0) {
			return;
		}
		float bmWidth = drawable.getIntrinsicWidth();
		float bmHeight = drawable.getIntrinsicHeight();
		// For example, a 400x800 view and an 800x400 bitmap give min(0.5, 2) = 0.5, so the image
		// is 400x200 and is shifted down by 300.
		float scale = Math.min(viewWidth / bmWidth, viewHeight / bmHeight);
		matrix.setScale(scale, scale);
		origWidth = scale * bmWidth;
		origHeight = scale * bmHeight;
		matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
		setImageMatrix(matrix);
	}

	/** Keeps the image over the view: centred when smaller, its edges outside the view when larger. */
	private void fixTrans() {
		float[] m = new float[9];
		matrix.getValues(m);
		float fixTransX = getFixTrans(m[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
		float fixTransY = getFixTrans(m[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}

	private float getFixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			// Smaller content is centred. With view 400, content 300 and trans 20, the result is
			// 50 - 20 = 30, moving the image to x 50.
			return (viewSize - contentSize) / 2 - trans;
		}
		// Larger content keeps its translation between viewSize - contentSize and 0. With view 400
		// and content 600 the floor is -200, so trans -250 gets +50 and trans 10 gets -10.
		float minTrans = viewSize - contentSize;
		if (trans < minTrans) {
			return minTrans - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			float origScale = saveScale;
			saveScale *= scaleFactor;
			if (saveScale > maxScale) {
				saveScale = maxScale;
				// The factor is recomputed so the matrix lands exactly on the limit: saveScale 2.8
				// times 1.2 gives 3.36, which is clamped to 3 with a factor of 3/2.8, about 1.071.
				scaleFactor = maxScale / origScale;
			} else if (saveScale < minScale) {
				saveScale = minScale;
				scaleFactor = minScale / origScale;
			}
			matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			// Scaling about the focus point can uncover the view's edges, so the translation is
			// corrected straight after.
			fixTrans();
			return true;
		}
	}
}
