/*
 * Shows the app as one full-screen SurfaceView and passes everything to a MainThread built on that
 * view's holder: touches, the building, preparing and choosing of options-menu items, and resume
 * and pause. The thread is created and started in onCreate, before any menu or lifecycle callback
 * can reach it. onDestroy only clears its loop flag.
 */
package jp.eldeza.apli.morsecodetrial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

/**
 * The launcher activity. It shows a SurfaceView, starts MainThread on its holder and hands it the
 * touches, the options menu and the lifecycle.
 */
public class MorseCodeTrialActivity extends Activity {
	
	private SurfaceView surfaceView = null;
	private MainThread mainThread = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.surfaceView = new SurfaceView(this);
		// Touches are taken on the SurfaceView, so their coordinates are those the canvas is drawn in.
		this.surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mainThread.onTouchEvent(event);
			}
		});
		setContentView(this.surfaceView);
		
		// new Handler() binds to the looper of the thread running onCreate, which is the UI
		// thread.
		this.mainThread = new MainThread(this.surfaceView.getHolder(), this, new Handler());
		this.mainThread.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return this.mainThread.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return this.mainThread.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The choice is handled first. For items 2 and 3 the SurfaceView then replaces whatever
		// view another item put in place, such as the list shown by item 1.
		boolean ret = this.mainThread.onOptionsItemSelected(item);
		// 長短境界時間設定と戻るの画面は SurfaceView に描かれる
		if(item.getItemId() == 2 || item.getItemId() == 3) {
			setContentView(this.surfaceView);
		}
		// The menu depends on the screen, so it is rebuilt after every choice.
		invalidateOptionsMenu();
		return ret;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.mainThread.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.mainThread.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The thread is not joined here. It has to end by itself once it sees the cleared flag.
		this.mainThread.setThreadLoop(false);
	}
}
