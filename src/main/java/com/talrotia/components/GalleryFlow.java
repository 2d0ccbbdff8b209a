/*
 * Draws each gallery child tilted about its vertical axis, by how far the child's centre lies from
 * the gallery's content centre, and moved in depth by how steep that tilt is. onSizeChanged
 * records the centre, and the gallery then asks getChildStaticTransformation for one matrix per
 * child, built with a single shared Camera.
 */
package com.talrotia.components;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover-flow gallery: items away from the centre are turned about the Y axis and pushed back.
 */
public class GalleryFlow extends Gallery {
	private Camera mCamera = new Camera();
	private int mMaxRotationAngle = 60;
	private int mMaxZoom = -120;
	private int mCoveflowCenter;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this call the Gallery never calls getChildStaticTransformation, so no child
		// would be tilted.
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Centre of the area inside the padding, e.g. w 480 with 20 px padding on each side gives
		// (480 - 40) / 2 + 20 = 240.
		mCoveflowCenter = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int rotationAngle = 0;
		if (child.getWidth() > 0 && childCenter != mCoveflowCenter) {
			// The angle grows by mMaxRotationAngle for each child width of offset, e.g. a 100 px
			// child centred at 340 with the centre at 240 gives -1 * 60 = -60.
			rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / child.getWidth()) * mMaxRotationAngle);
			rotationAngle = Math.max(-mMaxRotationAngle, Math.min(mMaxRotationAngle, rotationAngle));
		}
		// The Transformation object is reused, so earlier values are cleared before this matrix is
		// built.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		mCamera.save();
		Matrix matrix = t.getMatrix();
		int rotation = Math.abs(rotationAngle);
		mCamera.translate(0.0f, 0.0f, 100.0f);
		if (rotation < mMaxRotationAngle) {
			// Only tilts below the maximum get this extra shift: -120 at angle 0 (net z -20) and
			// -60 at angle 40 (net z 40).
			mCamera.translate(0.0f, 0.0f, (float) (mMaxZoom + rotation * 1.5));
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(matrix);
		// Moving the child's centre to the origin before the camera matrix, and back after, makes
		// it turn about its own centre, not its top-left corner.
		matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
		matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
		// Restoring the Camera lets the next child start from the saved state.
		mCamera.restore();
		return true;
	}
}
