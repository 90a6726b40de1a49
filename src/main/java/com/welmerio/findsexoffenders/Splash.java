/*
 * Shows a full-screen, portrait-locked view that plays a Movie frame by frame, then opens
 * MainEntranceActivity. GIFView keeps itself drawing by invalidating after each frame. Its catch
 * block is reached once the play time passes the movie's duration or drawing fails. It then calls
 * onProceed, which finishes the splash so Back does not return to it.
 */
package com.welmerio.findsexoffenders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

public class Splash extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new GIFView(this));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void onProceed(){
		Intent it = new Intent(this, MainEntranceActivity.class);
		startActivity(it);
		finish();
	}
	
	private class GIFView extends View {
	    InputStream is = null;
	    Movie mMovie = Movie.decodeStream(this.is);
	    long moviestart;

		public GIFView(Context context) {
	        super(context);
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	        try{
	        long now = SystemClock.uptimeMillis();
	        // A moviestart of 0 marks the first frame, whose time becomes the start.
	        if (moviestart == 0) {
	            moviestart = now;
	        }
	        long passTime = now - moviestart;
	        if(passTime > mMovie.duration())
	        	throw new Exception("Finished.");
	        // For a 3000 ms movie, a frame drawn 1200 ms in sets time 1200; at exactly 3000 the
	        // modulo gives 0.
	        int relTime = (int)(passTime % mMovie.duration());
	        mMovie.setTime(relTime);
	        mMovie.draw(canvas, 0, 0);
	        // Requests the next onDraw, so frames keep coming until the catch block runs.
	        this.invalidate();
	        }catch (Exception e) {
	        	// animation finished or could not be played: move on, once, though more frames may
	        	// be drawn before the screen closes
	        	if (!isFinishing())
	        		onProceed();
			}
	    }

	}
}
