package com.talrotia.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.talrotia.global.MQS;

import java.io.InputStream;

/**
 * The View with single color
 */
public class MyImageView extends View{
	/**
	 * Create a new {@link MyImageView} object
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 */
	public MyImageView(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * Sets the background states
	 * @param imageid the drawable resource id
	 * @return  the StateListDrawable which will use for the background states here
	 */
	public StateListDrawable setbg(int imageid)
	{
		// StateListDrawable picks the first entry whose state set matches, so the pressed and
		// focused entries must stay ahead of ENABLED_STATE_SET, which would otherwise match every
		// enabled view.
		StateListDrawable bg = new StateListDrawable();
		Drawable defaultbg = this.getResources().getDrawable(imageid);
		// Pressed and focused share the same greyscale rendering, but each gets its own MyDrawable
		// instance, so each decodes the resource separately.
		Drawable selected = new MyDrawable(imageid);
		Drawable pressed = new MyDrawable(imageid);
		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, selected);
		bg.addState(View.ENABLED_STATE_SET, defaultbg);
		bg.addState(View.FOCUSED_STATE_SET, selected);
		bg.addState(View.EMPTY_STATE_SET, defaultbg);
		return bg;
	}
	Context context;
	
	/**
	 * Inner class because it reads the outer view's context to open the resource; it can only be
	 * created through a MyImageView instance.
	 */
	public class MyDrawable extends Drawable{
		private Shader shader;
		private Bitmap bitmap;
		public MyDrawable(int imageID) {
			InputStream is = context.getResources().openRawResource(imageID);
			bitmap = BitmapFactory.decodeStream(is);
			Matrix matrix = new Matrix();
			matrix.reset();
			// Scales the decoded bitmap by the device density on both axes, e.g. density 1.5 turns
			// a 40x20 image into 60x30.
			matrix.postScale(MQS.density, MQS.density);
			bitmap = Bitmap.createBitmap(
				bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// A zero-length gradient of one colour; this shader is never set on the paint used in
			// draw.
			shader = new LinearGradient(0, 0, 0, 0,
					new int[] { Color.LTGRAY, Color.LTGRAY }, null,
					Shader.TileMode.MIRROR);
		}
		
		@Override
		public void draw(Canvas canvas) {
			canvas.drawColor(Color.TRANSPARENT);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			// Saturation 0 turns the bitmap greyscale, which is how the pressed and focused states
			// look different from the default image.
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			// Drawn at offset (1,1), ignoring the drawable's bounds, so the image is not stretched
			// to the view size.
			canvas.drawBitmap(bitmap, 1, 1, paint);
		}
		@Override
		public int getOpacity() {
			return 0;
		}
		@Override
		public void setAlpha(int alpha) {
		}
		@Override
		public void setColorFilter(ColorFilter cf) {
		}
		
	}
	
}
