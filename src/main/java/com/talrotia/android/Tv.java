/*
 * An activity that plays the stream URL passed as the intent extra "url" in a VideoView with a
 * media controller. A cancelable, indeterminate loading dialog stays up until the player is
 * prepared or reports an error.
 */
package com.talrotia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorravio.android.R;

public class Tv extends Activity {

	VideoView video_tv;
	ProgressDialog myDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv);
		String rtspUrl = getIntent().getStringExtra("url");
		video_tv = (VideoView) findViewById(R.id.video_tv);
		video_tv.setVideoURI(Uri.parse(rtspUrl));
		video_tv.setMediaController(new MediaController(this));
		video_tv.requestFocus();
		video_tv.start();
		myDialog = ProgressDialog.show(this, null, "Loading...", true, true);
		video_tv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				myDialog.dismiss();
			}
		});
		
		video_tv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				myDialog.dismiss();
				// Returning false marks the error as unhandled, so VideoView goes on with its
				// default error handling after the dialog closes.
				return false;
			}
		});
		
	}
	
	

}
