/*
 * Hosts the free Android activity under Robolectric: setup runs it to resumed, then tests send
 * ThreadMessage values and other calls from a separate thread, as the game does. After each call
 * the main looper is idled, so the work the activity posts to its UI thread runs before anything
 * is asserted. Tracker events are read back from the shadow log under the GoogleAnalyticsTracker
 * tag. A mocked IdeticRecall collects the score and achievement results the activity reports back.
 */
package com.brinoria.ideticfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.brinoria.idetic.utils.IdeticRecall;
import com.brinoria.idetic.utils.ThreadMessage;
import com.google.ads.AdRequest;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.openfeint.api.OpenFeint;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Jobs 12 to 18: the activity as Robolectric hosts it, from its own start. */
@RunWith(RobolectricTestRunner.class)
public class IdeticFreeActivityTest {
	static {
		// AndroidApplication's static block would load libGDX's natives.
		GdxNativesLoader.disableNativesLoading = true;
	}

	/**
	 * Moves the activity through its lifecycle; the teardown uses it to bring every test to
	 * destroyed.
	 */
	private ActivityController<IdeticFreeActivity> controller;
	private IdeticFreeActivity activity;
	private final IdeticRecall recall = mock(IdeticRecall.class);
	/**
	 * How many tracker log lines tracked() has already returned.
	 */
	private int seen;

	@Before
	public void start() {
		// setup runs create, start and resume, so the activity is showing before each test.
		controller = Robolectric.buildActivity(IdeticFreeActivity.class).setup();
		activity = controller.get();
		// The mock replaces the game's recall so results can be verified.
		activity.setRecall(recall);
	}

	@After
	public void stop() {
		// Pausing a finishing activity waits for libGDX's render thread, which never runs here.
		if (activity.isFinishing() && !activity.isDestroyed()) {
			controller.destroy();
		} else if (!activity.isDestroyed()) {
			// An activity that is still running goes through the usual pause, stop and destroy.
			controller.pause().stop().destroy();
		}
	}

	/** Runs this on another thread, as the game's thread does, then lets the UI thread work. */
	private void fromGameThread(Runnable call) throws InterruptedException {
		Thread game = new Thread(call);
		// join waits for the call itself; idling the looper then runs whatever it posted to the
		// main thread.
		game.start();
		game.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(ThreadMessage message) throws InterruptedException {
		fromGameThread(() -> activity.call(message));
	}

	/** What the tracker has sent since the last call, as "category/action/label/value". */
	private List<String> tracked() {
		// Dispatching first makes pending events reach the log before it is read.
		GoogleAnalyticsTracker.getInstance().dispatch();
		List<String> events = new ArrayList<String>();
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("GoogleAnalyticsTracker");
		for (ShadowLog.LogItem item : sent.subList(seen, sent.size())) {
			// Keeps what follows the first space of each log line.
			events.add(item.msg.substring(item.msg.indexOf(' ') + 1));
		}
		// Remembering the count means the next call returns only newer events.
		seen = sent.size();
		return events;
	}

	private static int count(List<String> events, String prefix) {
		int n = 0;
		for (String event : events) {
			n += event.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	private RelativeLayout layout() {
		// The content view's first child is the activity's own layout.
		return (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startsFullScreenWithTheGameViewInARelativeLayout() {
		assertEquals("com.brinoria.ideticfree", activity.getPackageName());
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Before LoadApplication the layout holds only the game's surface view, and the activity
		// reports that it is still loading.
		assertEquals(1, layout().getChildCount());
		assertTrue(layout().getChildAt(0) instanceof android.opengl.GLSurfaceView);
		assertTrue(activity.isLoading());
	}

	@Test
	public void loadApplicationBringsUpBannerTrackerNetworkAndHiddenFeed() throws InterruptedException {
		send(ThreadMessage.LoadApplication);
		assertFalse(activity.isLoading());
		RelativeLayout layout = layout();
		// Loading adds the ad banner as child 1, top right, and the game feed as child 2, at the
		// bottom and hidden.
		assertSame(activity.adView, layout.getChildAt(1));
		int[] adRules = ((RelativeLayout.LayoutParams) activity.adView.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, adRules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, adRules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertSame(activity.gameFeedView, layout.getChildAt(2));
		int[] feedRules = ((RelativeLayout.LayoutParams) activity.gameFeedView.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, feedRules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(View.GONE, activity.gameFeedView.getVisibility());
		// Loading connects to the network but logs no user in.
		assertTrue(OpenFeint.isNetworkConnected());
		assertFalse(OpenFeint.isUserLoggedIn());
		List<String> events = tracked();
		// Loading also tracks one application start and one received ad.
		assertEquals(1, count(events, "Application/Start/"));
		assertEquals(1, count(events, "Ad/Received/"));
	}

	@Test
	public void threadMessagesRunOnTheUiThread() throws InterruptedException {
		// Asking for an ad before loading creates no ad view.
		send(ThreadMessage.RequestNewAd);
		assertNull(activity.adView);
		send(ThreadMessage.LoadApplication);
		send(ThreadMessage.HideAds);
		assertEquals(View.GONE, activity.adView.getVisibility());
		send(ThreadMessage.ShowAds);
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		send(ThreadMessage.ShowGameFeed);
		assertEquals(View.VISIBLE, activity.gameFeedView.getVisibility());
		send(ThreadMessage.HideGameFeed);
		assertEquals(View.GONE, activity.gameFeedView.getVisibility());
		// Switching the feed off from the game's side makes a later ShowGameFeed leave it hidden.
		fromGameThread(() -> activity.showhideGameFeed(false));
		send(ThreadMessage.ShowGameFeed);
		assertEquals(View.GONE, activity.gameFeedView.getVisibility());

		fromGameThread(() -> activity.openfeintConnection(true));
		assertTrue(OpenFeint.isUserLoggedIn());
		fromGameThread(() -> activity.openfeintConnection(false));
		assertFalse(OpenFeint.isUserLoggedIn());

		// Discards earlier events so the counts below start fresh.
		tracked();
		// Two requests sent in separate runs each receive an ad, while two in one run, before the
		// looper runs, receive only one.
		send(ThreadMessage.RequestNewAd);
		send(ThreadMessage.RequestNewAd);
		assertEquals(2, count(tracked(), "Ad/Received/"));
		fromGameThread(() -> {
			activity.call(ThreadMessage.RequestNewAd);
			activity.call(ThreadMessage.RequestNewAd);
		});
		assertEquals(1, count(tracked(), "Ad/Received/"));

		send(ThreadMessage.FinishActivity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPostedScoreComesBackThroughTheRecall() throws InterruptedException {
		send(ThreadMessage.LoadApplication);
		fromGameThread(() -> activity.postScore(61600, "919157"));
		verify(recall).successfulScore("919157");
	}

	@Test
	public void anAchievementIsUnlockedOnceAndComesBackThroughTheRecall() throws InterruptedException {
		send(ThreadMessage.LoadApplication);
		// A second unlock of the same achievement does not report back again: verify still sees
		// one call, and no score is reported.
		fromGameThread(() -> activity.unlockAchivement("1251182"));
		verify(recall).successfulAchivement("1251182");
		fromGameThread(() -> activity.unlockAchivement("1251182"));
		verify(recall).successfulAchivement("1251182");
		verify(recall, never()).successfulScore(org.mockito.ArgumentMatchers.anyString());
	}

	@Test
	public void adEventsAreTrackedAndAFailedAdAsksAgain() throws InterruptedException {
		send(ThreadMessage.LoadApplication);
		tracked();
		// One dismiss before the screen is presented, then a present and a dismiss: only one
		// Touched and one Dismissed are tracked, and the failed ad leads to one newly received ad.
		activity.onDismissScreen(activity.adView);
		activity.onPresentScreen(activity.adView);
		activity.onDismissScreen(activity.adView);
		activity.onFailedToReceiveAd(activity.adView, AdRequest.ErrorCode.NO_FILL);
		// The ad callbacks are called on the test thread, and idling runs what they post.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> events = tracked();
		assertEquals(1, count(events, "Ad/Touched/"));
		assertEquals(1, count(events, "Ad/Dismissed/"));
		assertEquals(1, count(events, "Ad/Received/"));
	}

	@Test
	public void destroyTracksStopAndDispatches() throws InterruptedException {
		send(ThreadMessage.LoadApplication);
		// Destroy tracks an application stop as the last log line, and a later dispatch returns
		// false.
		controller.pause().stop().destroy();
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("GoogleAnalyticsTracker");
		assertTrue(sent.get(sent.size() - 1).msg.contains("Application/Stop/"));
		assertFalse(GoogleAnalyticsTracker.getInstance().dispatch());
	}

	@Test
	public void theFirstBackPressIsConsumedAndLogged() {
		KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed; the repeat that follows adds no log line, and neither
		// press finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, press));
		KeyEvent repeat = KeyEvent.changeTimeRepeat(press, press.getEventTime(), 1);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat);
		assertEquals(1, ShadowLog.getLogsForTag(IdeticFreeActivity.class.getName()).size());
		assertFalse(activity.isFinishing());
	}
}
