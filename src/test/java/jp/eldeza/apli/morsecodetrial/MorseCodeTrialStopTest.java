/*
 * Checks that destroying the activity stops every thread that MainThread starts. It collects the
 * new threads whose class is MainThread or nested in it, expects two, and waits up to five seconds
 * for each to end.
 */
package jp.eldeza.apli.morsecodetrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** With Robolectric's own holder, which gives no canvas, as a real one once the surface is gone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MorseCodeTrialStopTest {

	@Test
	public void destroyEndsTheDrawLoopAndTheTimer() throws Exception {
		// Threads alive beforehand, such as those left by earlier tests, are excluded.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		ActivityController<MorseCodeTrialActivity> controller = Robolectric.buildActivity(MorseCodeTrialActivity.class).setup();
		long now = SystemClock.uptimeMillis();
		MotionEvent first = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(first);
		// Long enough for the draw loop to spin on the missing canvas.
		Thread.sleep(1000);
		List<Thread> threads = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matching on the name prefix also catches nested and anonymous classes such as
			// MainThread$1.
			if (thread.getClass().getName().startsWith(MainThread.class.getName()) && !earlier.contains(thread)) {
				threads.add(thread);
			}
		}
		assertEquals(2, threads.size());

		controller.pause().stop().destroy();
		for (Thread thread : threads) {
			// The timeout keeps a thread that never ends from hanging the run. isAlive then fails
			// the test with that thread's name.
			thread.join(5000);
			assertFalse(thread.getName(), thread.isAlive());
		}
	}
}
