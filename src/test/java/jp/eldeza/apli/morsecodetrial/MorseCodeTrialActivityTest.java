/*
 * Runs the activity under Robolectric and checks what it draws, plays and stores. A shadow
 * SurfaceView gives MainThread canvases that record each drawText, drawRect and drawPath call. The
 * last posted frame goes into a static field, which the test thread polls because drawing happens
 * on MainThread's own thread. MediaPlayer data sources are captured through the media-info
 * provider, and the music volume is read from AudioManager. Settings are read back from the
 * "morsecodetraining" SharedPreferences. Touches go to the content view at fixed pixel
 * coordinates.
 */
package jp.eldeza.apli.morsecodetrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The mdpi 480x800 qualifier makes one dp one pixel, so the expected rects, paths and touch points
 * share the canvas's coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = MorseCodeTrialActivityTest.DrawnSurfaceView.class)
public class MorseCodeTrialActivityTest {

	/** Robolectric's own holder gives no canvas; this one hands out a canvas that notes what is drawn. */
	@Implements(SurfaceView.class)
	public static class DrawnSurfaceView extends ShadowSurfaceView {
		/**
		 * MainThread writes this field and the test thread reads it, hence volatile. Each post
		 * swaps in the whole list of a finished frame, so a reader never sees a frame half
		 * recorded.
		 */
		static volatile List<String> frame = new ArrayList<>();
		private final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// A fresh canvas per lock gives every frame its own record list, while all frames
				// share the one screen-sized bitmap.
				return new NotingCanvas(bitmap);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				// The cast holds because lockCanvas only ever hands out NotingCanvas.
				frame = ((NotingCanvas) canvas).drawn;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	static class NotingCanvas extends Canvas {
		final List<String> drawn = new ArrayList<>();

		NotingCanvas(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			drawn.add(text);
		}

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			// Coordinates are rounded to whole pixels and alpha is masked off, so an opaque blue
			// 0xff0000ff drawn from 140,200 to 340,400 becomes "rect 140,200,340,400 #0000ff".
			drawn.add(String.format("rect %.0f,%.0f,%.0f,%.0f #%06x", left, top, right, bottom, paint.getColor() & 0xffffff));
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			RectF bounds = new RectF();
			// A path is recorded by its exact bounds, since its shape can't be compared as a
			// string. A path at a single point gives equal left and right, as in the zero-volume
			// check.
			path.computeBounds(bounds, true);
			drawn.add(String.format("path %.0f,%.0f,%.0f,%.0f #%06x", bounds.left, bounds.top, bounds.right, bounds.bottom, paint.getColor() & 0xffffff));
		}
	}

	/**
	 * The provider callback adds to this list and the assertions read it, so both sides lock on
	 * the list itself.
	 */
	private final List<DataSource> played = new ArrayList<>();
	private ActivityController<MorseCodeTrialActivity> controller;
	private MorseCodeTrialActivity activity;
	private AudioManager audio;

	@Before
	public void setUp() {
		// Every source a player prepares is recorded and reported as a 200 ms clip with no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			synchronized (played) {
				played.add(source);
			}
			return new ShadowMediaPlayer.MediaInfo(200, 0);
		});
		start();
	}

	private void start() {
		// The frame is cleared before building, so after a restart within one test a frame left by
		// the old activity can't satisfy waitForFrame.
		DrawnSurfaceView.frame = new ArrayList<>();
		controller = Robolectric.buildActivity(MorseCodeTrialActivity.class).setup();
		activity = controller.get();
		audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	@After
	public void tearDown() {
		// A test that has already destroyed the activity itself must not be driven through pause,
		// stop and destroy again.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private View content() {
		// The first child of android.R.id.content is the view last passed to setContentView: the
		// SurfaceView, or the layout shown by a menu choice.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		content().dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Waits for a frame in which some drawn item matches the pattern, and returns the match. */
	private Matcher waitForFrame(String pattern) throws InterruptedException {
		// Polls every 10 ms for up to 10 seconds. The field is re-read on each pass because
		// MainThread replaces the list.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			for (String drawn : DrawnSurfaceView.frame) {
				Matcher matcher = Pattern.compile(pattern).matcher(drawn);
				if (matcher.matches()) {
					return matcher;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("never drawn: " + pattern + " in " + DrawnSurfaceView.frame);
	}

	/** One press on the button, held until the screen shows at least the given number of ticks. */
	private void press(int ticks) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 240, 300);
		// The group is the number before the trailing 0 of "現在：…0ミリ秒". With ticks 20 the press is
		// held until "現在：200ミリ秒" shows. With ticks 0 the loop is skipped and the press is released
		// at once.
		while (ticks > 0 && Integer.parseInt(waitForFrame("現在：(\\d+)0ミリ秒.*").group(1)) < ticks) {
			Thread.sleep(5);
		}
		touch(MotionEvent.ACTION_UP, 240, 300);
	}

	private DataSource sound(int resId) {
		return DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + resId);
	}

	private List<String> menuTitles() {
		// Create and then prepare run on a fresh menu as the framework would, so the titles match
		// the current screen. Each entry reads "id title".
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getItemId() + " " + menu.getItem(i).getTitle());
		}
		return titles;
	}

	@Test
	public void startDrawsTheInputScreenAndItsMenu() throws Exception {
		// Waiting for the button label makes sure a full frame has been posted before the whole
		// list is compared in draw order.
		waitForFrame("スタート");
		assertEquals(List.of("rect 0,0,480,800 #000000", "【モースル信号入力画面】", "対応しているモールス信号を入力すると",
				"音声に変換されます。", "現在：00ミリ秒　境界：100ミリ秒", "入力信号：", "対応文字：",
				"rect 140,200,340,400 #0000ff", "スタート", "path 140,435,240,465 #ffff00", "path 140,420,340,480 #ffffff"),
				DrawnSurfaceView.frame);
		// The input screen's menu has no item 3.
		assertEquals(List.of("1 対応モールス信号一覧", "2 長短境界時間設定", "4 プライバシーポリシー", "5 Sample Studio Home Page"),
				menuTitles());
	}

	@Test
	public void morseInputDecodesCodesAndPlaysTheirSounds() throws Exception {
		// The first tap on the button only leads to the "押下位置" screen. The press after it shows
		// the yellow button, and sliding off to y=500 before release still ends a signal, giving
		// ヘ.
		tap(240, 300);
		waitForFrame("押下位置");
		touch(MotionEvent.ACTION_DOWN, 240, 300);
		waitForFrame("押下中");
		assertTrue(DrawnSurfaceView.frame.contains("rect 140,200,340,400 #ffff00"));
		touch(MotionEvent.ACTION_MOVE, 240, 500);
		touch(MotionEvent.ACTION_UP, 240, 500);
		waitForFrame("対応文字：ヘ");

		// A release at once plus a press held to 200 ms, past the 100 ms boundary, give "・―",
		// which is shown as イ.
		press(0);
		press(20);
		waitForFrame("対応文字：イ");
		assertTrue(DrawnSurfaceView.frame.contains("入力信号：・―"));

		// Five dots give no character, and the played list still holds just the two sounds, in
		// order, for ヘ and イ.
		for (int i = 0; i < 5; i++) {
			press(0);
		}
		waitForFrame("入力信号：・・・・・");
		assertTrue(DrawnSurfaceView.frame.contains("対応文字："));
		synchronized (played) {
			assertEquals(List.of(sound(R.raw.sound6), sound(R.raw.sound1)), played);
		}
	}

	@Test
	public void volumeSliderSetsTheMusicVolume() throws Exception {
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		tap(10, 10);
		tap(290, 450);
		// x=290 is 150 px into a slider that starts at x=140 and runs 200 px to 340, so the volume
		// is max·150/200, truncated. The yellow fill then ends at 290.
		assertEquals((int) (max * 150 / 200f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		waitForFrame("path 140,428,290,473 #ffff00");
	}

	@Test
	public void volumeSliderClampsAtItsEndsAndIgnoresTouchesOutside() throws Exception {
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		tap(10, 10);
		// x=355 past the right end still gives the maximum and x=125 before the left end gives 0,
		// so touches slightly outside clamp. x=365 and y=485 lie outside the slider and leave the
		// volume at 0.
		tap(355, 450);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		tap(125, 450);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		tap(365, 450);
		tap(240, 485);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		waitForFrame("path 140,450,140,450 #ffff00");
	}

	@Test
	public void volumeIsAppliedOnResumeAndTheSystemsRestoredOnPause() throws Exception {
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Before any change the stream stands at half its maximum.
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		tap(10, 10);
		tap(290, 450);

		controller.pause();
		SharedPreferences preferences = activity.getSharedPreferences("morsecodetraining", Context.MODE_PRIVATE);
		// Pause saves the level untruncated, as the float max·150/200.
		assertEquals(max * 150 / 200f, preferences.getFloat("vol", -1), 0.001);
		// The system volume is changed from outside. Resume must apply the saved level again, and
		// the next pause must put back the system's 3.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		controller.resume();
		assertEquals((int) (max * 150 / 200f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		controller.pause();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void codeListShowsThe48Codes() {
		shadowOf(activity).clickMenuItem(1);
		ListView list = (ListView) ((LinearLayout) content()).getChildAt(1);
		// Each row pairs a character, padded with full-width spaces, with its code. The last of
		// the 48 is ン.
		assertEquals(48, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals("イ　　　　　　：・―", row.getText().toString());
		assertEquals("ン　　　　　　：・―・―・", list.getAdapter().getItem(47));
		// On the list screen, item 3 takes the place of items 1 and 2.
		assertEquals(List.of("3 戻る", "4 プライバシーポリシー", "5 Sample Studio Home Page"), menuTitles());
	}

	@Test
	public void thresholdIsSetByAPressSavedAndUsedAfterARestart() throws Exception {
		shadowOf(activity).clickMenuItem(2);
		assertTrue(content() instanceof SurfaceView);
		waitForFrame("【長短境界時間設定画面】");
		tap(240, 300);
		// A down followed at once by an up stores no threshold.
		assertEquals(-1, activity.getSharedPreferences("morsecodetraining", Context.MODE_PRIVATE).getInt("TANTYOUHANTEI", -1));
		touch(MotionEvent.ACTION_DOWN, 240, 300);
		Thread.sleep(600);
		touch(MotionEvent.ACTION_UP, 240, 300);
		int threshold = activity.getSharedPreferences("morsecodetraining", Context.MODE_PRIVATE).getInt("TANTYOUHANTEI", -1);
		// The stored value is shown with a trailing 0, so it counts tens of milliseconds. The test
		// only requires a 600 ms hold to store more than 24.
		assertTrue("threshold " + threshold, threshold > 24);
		waitForFrame("長短境界時間：" + threshold + "0ミリ秒");

		// A full destroy and a new activity show that the boundary is read back from the
		// preferences at start.
		controller.pause().stop().destroy();
		start();
		waitForFrame("現在：00ミリ秒　境界：" + threshold + "0ミリ秒");
		tap(10, 10);
		// Holding for half the threshold stays under the boundary and reads as a dot.
		press(threshold / 2);
		waitForFrame("入力信号：・");
	}

	@Test
	public void backReturnsToTheInputScreen() throws Exception {
		shadowOf(activity).clickMenuItem(1);
		shadowOf(activity).clickMenuItem(3);
		assertTrue(content() instanceof SurfaceView);
		shadowOf(activity).clickMenuItem(2);
		waitForFrame("【長短境界時間設定画面】");
		shadowOf(activity).clickMenuItem(3);
		waitForFrame("【モースル信号入力画面】");
		assertTrue(content() instanceof SurfaceView);
		// After returning, the input screen's four-item menu is back.
		assertEquals(4, menuTitles().size());
	}

	@Test
	public void privacyPolicyOpensInTheWebView() {
		shadowOf(activity).clickMenuItem(4);
		WebView web = activity.findViewById(R.id.webview);
		assertEquals("https://apps.example/android_appli/ex/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
		// JavaScript stays off for the policy page, unlike the home page below.
		assertFalse(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void homePageOpensInTheWebViewWithJavaScript() {
		shadowOf(activity).clickMenuItem(5);
		WebView web = activity.findViewById(R.id.webview);
		assertEquals("https://apps.example/home/", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}
}
