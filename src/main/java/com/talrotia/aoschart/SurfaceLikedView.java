/*
 * Imitates a SurfaceView on an ordinary View: a drawing thread gets a Canvas from
 * getHolder().lockCanvas(), draws into an off-screen back bitmap, and unlockCanvasAndPost swaps it
 * with the front bitmap and requests a redraw, in which onDraw copies front to the screen. A
 * ReentrantLock is held from a successful lock until the post, so one thread draws at a time. The
 * holder keeps a single callback, which gets surfaceCreated on the first layout after attach,
 * surfaceChanged on later layouts with a non-empty size, and surfaceDestroyed on detach; format,
 * size and type requests are ignored.
 */
package com.talrotia.aoschart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

public class SurfaceLikedView extends View {
   private Bitmap front;
   private Bitmap back;
   private SurfaceHolder mSurfaceHolder;
   private SurfaceHolder.Callback callback;
   private boolean needNotifySurfaceCreated;
   /**
    * Held between lockerCanvas and unlockAndPost; a ReentrantLock can only be released by the
    * thread that holds it, so both calls must come from the same thread.
    */
   private ReentrantLock locker = new ReentrantLock();

   public SurfaceLikedView(Context context) {
      super(context);
      this.initHolder();
   }

   public SurfaceLikedView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initHolder();
   }

   private void initHolder() {
      this.mSurfaceHolder = new SurfaceHolder() {
         public void unlockCanvasAndPost(Canvas canvas) {
            SurfaceLikedView.this.unlockAndPost(canvas);
         }

         public void setType(int type) {
         }

         public void setSizeFromLayout() {
         }

         public void setKeepScreenOn(boolean screenOn) {
         }

         public void setFormat(int format) {
         }

         public void setFixedSize(int width, int height) {
         }

         public void removeCallback(Callback callback) {
            if (SurfaceLikedView.this.callback == callback) {
               SurfaceLikedView.this.callback = null;
            }

         }

         public Canvas lockCanvas(Rect dirty) {
            return SurfaceLikedView.this.lockerCanvas();
         }

         public Canvas lockCanvas() {
            return SurfaceLikedView.this.lockerCanvas();
         }

         public boolean isCreating() {
            // Always reports creating, and getSurfaceFrame and getSurface return null, since no
            // real surface exists.
            return true;
         }

         public Rect getSurfaceFrame() {
            return null;
         }

         public Surface getSurface() {
            return null;
         }

         public void addCallback(Callback callback) {
            // Replaces any earlier callback; only one is kept.
            SurfaceLikedView.this.callback = callback;
         }
      };
   }

   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // surfaceCreated is held back until the next onLayout, when getWidth and getHeight are set.
      this.needNotifySurfaceCreated = true;
   }

   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      this.callback.surfaceDestroyed(this.mSurfaceHolder);
      if (this.back != null) {
         // Only back is recycled; front is left as it is.
         this.back.recycle();
         this.back = null;
      }

   }

   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      if (this.needNotifySurfaceCreated) {
         this.needNotifySurfaceCreated = false;
         this.callback.surfaceCreated(this.mSurfaceHolder);
      } else if (right > left && bottom > top) {
         // Reports format 0 and the view's current width and height.
         this.callback.surfaceChanged(this.getHolder(), 0, this.getWidth(), this.getHeight());
      }

   }

   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (this.front != null) {
         canvas.drawBitmap(this.front, 0.0F, 0.0F, null);
      }

   }

   public SurfaceHolder getHolder() {
      return this.mSurfaceHolder;
   }

   // On success the lock stays held until unlockAndPost swaps the buffers.
   protected Canvas lockerCanvas() {
      // needUnlock releases the lock if anything between lock and its reset throws, such as a
      // failed bitmap allocation.
      boolean needUnlock = false;
      Canvas rs = null;
      this.locker.lock();

      try {
         needUnlock = true;
         int w = this.getWidth();
         int h = this.getHeight();
         // A new back bitmap is made when size changes or it was recycled; with zero width or
         // height, back is cleared and no canvas is returned.
         if (this.back == null || this.back.getWidth() != w || this.back.getHeight() != h || this.back.isRecycled()) {
            if (this.back != null) {
               this.back.recycle();
               this.back = null;
            }

            if (w > 0 && h > 0) {
               this.back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
         }

         if (this.back != null) {
            rs = new Canvas(this.back);
         }

         needUnlock = false;
      } finally {
         if (needUnlock) {
            this.locker.unlock();
         }

      }

      // With no back bitmap the lock is released here, so a null canvas must not be passed to
      // unlockCanvasAndPost, which would unlock a lock the thread no longer holds.
      if (rs == null) {
         this.locker.unlock();
      }

      return rs;
   }

   protected void unlockAndPost(Canvas can) {
      // After the swap the old front becomes back and is reused by the next lockerCanvas while its
      // size still matches; on the first post front is null, so the next lock allocates a fresh
      // back bitmap. postInvalidate may be called from the drawing thread.
      Bitmap t = this.front;
      this.front = this.back;
      this.back = t;
      this.locker.unlock();
      this.postInvalidate();
   }
}
