/*
 * Builds one cached ImageView per image resource for a gallery. Call createReflectedImages first:
 * it decodes each resource, flips the lower half of the image below it, fades that copy with a
 * gradient mask and stores the views in mImages. getView returns the cached view, or makes and
 * caches a plain unreflected one if that slot is still empty. Each getView call then sets the
 * view's alpha from the position last passed to setSelection.
 */
package com.talrotia.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talrotia.global.MQS;

/**
 * Cover-flow images (each with a faded mirror below it) for GalleryFlow; the selected one is
 * drawn opaque, the others dimmed.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private Integer[] mImageIds;
	private ImageView[] mImages;
	/**
	 * Holds -1 until setSelection is called, so no position matches and every image is drawn at
	 * half alpha.
	 */
	private int selection = -1;

	public ImageAdapter(Context c, Integer[] imageIds) {
		mContext = c;
		mImageIds = imageIds;
		mImages = new ImageView[imageIds.length];
	}

	public boolean createReflectedImages() {
		// The reflection is drawn this many pixels below the original, so those rows stay
		// transparent. For example, with height 200 the flipped 100-pixel half starts at y 204 in
		// a 300-pixel-tall bitmap.
		final int reflectionGap = 4;
		for (int i = 0; i < mImageIds.length; i++) {
			Bitmap original = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[i]);
			// Stops at the first resource that cannot be decoded; views already built for earlier
			// indices stay in mImages.
			if (original == null) return false;
			int width = original.getWidth();
			int height = original.getHeight();
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width, height / 2, matrix, false);
			Bitmap withReflection = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(withReflection);
			canvas.drawBitmap(original, 0, 0, null);
			canvas.drawBitmap(reflection, 0, height + reflectionGap, null);
			Paint paint = new Paint();
			paint.setShader(new LinearGradient(0, height, 0, withReflection.getHeight() + reflectionGap,
					0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
			// DST_IN multiplies the pixels already drawn by the gradient's alpha, so the mirror
			// fades from 0x70 to 0 going downward.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, withReflection.getHeight() + reflectionGap, paint);
			ImageView imageView = new ImageView(mContext);
			imageView.setImageBitmap(withReflection);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The size is given in dp and scaled by MQS.density, so density 2 gives 160 by 240
			// pixels.
			imageView.setLayoutParams(new Gallery.LayoutParams((int) (80 * MQS.density), (int) (120 * MQS.density)));
			mImages[i] = imageView;
		}
		return true;
	}

	public void setSelection(int position) {
		selection = position;
	}

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return mImageIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = mImages[position];
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setImageResource(mImageIds[position]);
			imageView.setLayoutParams(new Gallery.LayoutParams((int) (80 * MQS.density), (int) (80 * MQS.density)));
			mImages[position] = imageView;
		}
		// The alpha is set on every call because cached views are reused while the selection
		// changes.
		imageView.setAlpha(position == selection ? 1f : 0.5f);
		return imageView;
	}
}
