/*
 * Lays out a quote depth view in two parts: a first list showing six rows when collapsed or ten
 * when expanded, with a second view placed just below it. handleScrollSection applies the
 * collapsed layout, builds the down and up slide animations, and routes taps on the second view or
 * its list items to startAnimation, which picks the animation from downState. Each animation's end
 * listener calls changeLayout to set the final heights, margin, image and prompt text.
 */
package com.talrotia.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.MQS;

/**
 *  Queue 10 depths quote layout processor class
 *
 */
public class QuoteQueueLayoutProcessor {

    /**
     * True while the section is expanded or expanding; startAnimation flips it when an animation
     * starts, and it starts false, so the first tap expands.
     */
    private boolean downState;

    public void adjustMoreImageViewSize(ImageView moreView) {
        if (MQS.screenWidth > 480)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The bitmap is decoded only to read its width and is recycled right after; RGB_565
            // uses 2 bytes per pixel.
            Bitmap bm = BitmapFactory.decodeResource(MQS.overall_resources, R.drawable.curtain_10depths_open, options);
            Matrix matrix = moreView.getImageMatrix();

            if(matrix == null){
                matrix = new Matrix();
                matrix.reset();
            }
            // Scales both axes by screen width over bitmap width, so a 240 px image on a 720 px
            // screen is drawn at 3x.
            matrix.postScale((float)MQS.screenWidth / (float)bm.getWidth(), (float)MQS.screenWidth / (float)bm.getWidth() * 1);

            bm.recycle();
            moreView.setImageMatrix(matrix);
        }
    }

    public void handleScrollSection(final int rowHeight, final ImageView moreIv, final TextView moreTv, final ListView part1ListView, final View part2View, final ListView part2ListView) {
        // With rowHeight 40, offset is 20, collapsed height 240, expanded height 400, and the
        // slide distance 160 is their difference.
        final int offset = (int) (rowHeight * 0.5);
        final int partOneCollapseHeight = (rowHeight * 6);
        final int partOneExpandHeight = (rowHeight * 10);
        final int changeHeight = rowHeight * 4;

        //init
        this.changeLayout(moreIv, moreTv, part1ListView, part2View, R.drawable.curtain_10depths_open, partOneCollapseHeight, offset, R.string.queue10depths_open);

        final Animation ta_down = new TranslateAnimation(0, 0, 0, changeHeight);
        final Animation ta_up = new TranslateAnimation(0, 0, 0, -changeHeight);

        ta_down.setDuration(500);
        ta_down.setFillEnabled(true);
        ta_up.setDuration(500);
        ta_up.setFillEnabled(true);

        // A TranslateAnimation only moves where the view is drawn, so the end listener applies the
        // real layout: part1 grows to ten rows and part2's top margin becomes 400 - 20 = 380 in
        // the example above.
        ta_down.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {;}

            public void onAnimationRepeat(Animation animation) {;}

            public void onAnimationEnd(Animation animation) {
                changeLayout(moreIv, moreTv, part1ListView, part2View, R.drawable.curtain_10depths_close, partOneExpandHeight, offset, R.string.queue10depths_close);
            }
        });
        ta_up.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                // Shrinks part1 to six rows as soon as part2 starts sliding up.
                part1ListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, partOneCollapseHeight));
            }

            public void onAnimationRepeat(Animation animation) {;}

            public void onAnimationEnd(Animation animation) {
                changeLayout(moreIv, moreTv, part1ListView, part2View, R.drawable.curtain_10depths_open, partOneCollapseHeight, offset, R.string.queue10depths_open);
            }
        });
        part2View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startAnimation(part2View, ta_up, ta_down);
            }
        });
        part2ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startAnimation(part2View, ta_up, ta_down);
            }
        });
    }

    private void startAnimation(View view, Animation upAnimation, Animation downAnimation) {
        // The view stays disabled for the 500 ms slide, so taps on it are ignored until
        // changeLayout re-enables it at the animation's end.
        view.setEnabled(false);
        if (downState)
        {
            view.startAnimation(upAnimation);
        }
        else
        {
            view.startAnimation(downAnimation);
        }
        downState = !downState ? true : false;
    }

    private void changeLayout(ImageView moreIv, TextView moreTv, ListView part1ListView, View part2, int imageResId, int partOneHeight, int offset, int promptTextResId) {
        moreIv.setImageResource(imageResId);
        moreTv.setText(MQS.overall_resources.getString(promptTextResId));
        part1ListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, partOneHeight));
        // The cast requires part2 to sit in a RelativeLayout. The top margin is part1's height
        // minus half a row, so part2 overlaps the last half row: 240 - 20 = 220 when collapsed.
        RelativeLayout.LayoutParams part2LayoutParams = (RelativeLayout.LayoutParams) part2.getLayoutParams();
        part2LayoutParams.topMargin = partOneHeight - offset;
        part2.setLayoutParams(part2LayoutParams);
        part2.setEnabled(true);
    }
}
