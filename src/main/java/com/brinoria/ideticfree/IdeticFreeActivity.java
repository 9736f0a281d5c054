package com.brinoria.ideticfree;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.gamefeed.GameFeedSettings;
import com.openfeint.gamefeed.GameFeedView;
import com.brinoria.idetic.IdeticListener;
import com.brinoria.idetic.utils.IdeticRecall;
import com.brinoria.idetic.utils.IdeticTimedCallback;
import com.brinoria.idetic.utils.ThreadMessage;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity hosting the game. Contains the ad view and google analytics data.
 * ThreadMessageHandler thread safe handler to interact with ad view on the UI thread.
 * ScoreHandler thread safe handler to post scores to openfeint on the UI thread.
 * AchievementHandler thread safe handler to unlock achievements on the UI thread.
 * gameFeedView handle to gameFeed for openfeint
 */


public class IdeticFreeActivity extends AndroidApplication implements AdListener, IdeticTimedCallback {

	private RelativeLayout layout;
	private GoogleAnalyticsTracker tracker;
    private Format timeFormat;
    private long startTime;
    private long adPresentedTime;
    private long lastAdTime; 
    private boolean loaded;
    AdView adView;
    private boolean adLoading;
    boolean achievementLoaded;
    
	/**
	 * These handlers are created on the thread that builds the activity, so their messages run on
	 * the UI thread; other threads post work through them.
	 */
	Handler threadMessageHandler = new ThreadMessageHandler(this); 
	Handler scoreHandler = new ScoreHandler(this); 
	Handler achievementHandler = new AchievementHandler(this);
	IdeticRecall recall;
	
	GameFeedView gameFeedView;
	boolean gameFeedVisible;	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameFeedVisible = true;
        // fullscreen relative layout without a title bar, holding the game view and later the ads and game feed

    	layout = new RelativeLayout(this);
		// The window feature must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);	
        
		// sets up libgdx render view and adds it to the relative layout
    	View gameview = initializeForView(new IdeticListener(this), false); 
		layout.addView(gameview);

		setContentView(layout);
		
		loaded = false;
    }
    
    
    /**
     * Runs on the UI thread when a LoadApplication message arrives; until it finishes, isLoading
     * reports true and tracker, adView and gameFeedView stay null.
     */
    protected final void initServices()
		{
    		//init the ad service
		  adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		  // Initiate a generic request.
		  AdRequest request = new AdRequest();
		  addTestDevices(request);
		  adView.loadAd(request);

		  // Marks a request in flight; cleared in onReceiveAd and set again on each retry.
		  adLoading = true;
		  adView.setAdListener(this);
		  // Add the adView to the top right of the layout
		  RelativeLayout.LayoutParams admobParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		  admobParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		  admobParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		  layout.addView(adView,admobParams);

		  
	    	// hook up to google analytics
	        tracker = GoogleAnalyticsTracker.getInstance();
	        // params: 1 is tracking code, 2 is dispatch interval, 3 context.
	        tracker.startNewSession("YOUR_ANALYTICS_TRACKING_ID", 20, this);
	        Date now = new Date();
	        // 12-hour clock with AM/PM, e.g. "03:07:45 PM"; used as the label of start and stop
	        // events.
	        timeFormat = new SimpleDateFormat("hh:mm:ss a");
	        tracker.trackEvent("Application", "Start", timeFormat.format(now), 0);
			startTime = System.currentTimeMillis();
		    // Starts the ad interval clock so lastCallTime has a real value before the first ad
		    // arrives.
		    lastAdTime =  System.currentTimeMillis();
	    	// Set up openfeint
		    Map<String,Object> cloudStorageStrategy = new HashMap<String,Object>();
	        cloudStorageStrategy.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");

			OpenFeintSettings ofSettings = new OpenFeintSettings(
            "Idetic", // openFeint game name
            "YOUR_OPENFEINT_GAME_KEY", // OpenFeint game key
            "YOUR_OPENFEINT_GAME_SECRET", // OpenFeint game secret
            "YOUR_OPENFEINT_APP_ID", //AppID
            cloudStorageStrategy
            );
			// initialize without logging the user in
			OpenFeint.initializeWithoutLoggingIn(this, ofSettings, new OpenFeintDelegate() {
			});
			// Set up the gameFeedView at the bottom of the screen
		    Map<String,Object> options = new HashMap<String,Object>();
		    options.put("com.openfeint.gamebar.Alignment", GameFeedSettings.AlignmentType.BOTTOM);
		    options.put("com.openfeint.gamebar.AnimateIn", true);
		    options.put("com.openfeint.gamebar.FrameColor", "#FFFFFF");
		    gameFeedView = new GameFeedView(this, options);
		    RelativeLayout.LayoutParams paramsFeed = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsFeed.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addView(gameFeedView,paramsFeed);
			// Added to the layout but hidden until a ShowGameFeed message is handled.
			gameFeedView.hide();
	        
		    // Set last so isLoading stays true until every service above is set up.
		    loaded = true;
		}
    
	// force the apk to remain running when androids back button is pressed, ie user presses once and game continues
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean eventHandled = false;
        switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:
        		// Only the first press is consumed; auto-repeats fall through to the default
        		// handling.
        		if ((event.getRepeatCount() == 0))
        		{
	        		String log = this.getClass().getName();
	        		Log.d(log," back button pressed");
	        		eventHandled = true;
        		}
        		break;
        }

        if (!eventHandled) {
            eventHandled = super.onKeyDown(keyCode, event);
        }

        return eventHandled;
    }
	
	@Override
    public void onBackPressed() {
		String log = this.getClass().getName();
		Log.d(log," back button pressed");
	}

	
	@Override
	public boolean isLoading() {
		return  !loaded;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Date now = new Date();
		// Whole seconds since initServices, e.g. 95,400 ms gives 95.
		int secondTotal =(int) ((System.currentTimeMillis() - startTime) / 1000);
		if ( null != tracker && null != timeFormat)  // services were never initialized, nothing to track
		{
			tracker.trackEvent("Application", "Stop", timeFormat.format(now), secondTotal);
			
			// retry the dispatch while it returns false
			for ( int i = 0; !tracker.dispatch() && i <= 10; i++)
			{
			}
	        // Blocks the calling thread for 3 seconds during destroy.
	        SystemClock.sleep(3000); // delay closing so the data can be sent
			tracker.stopSession();
		}
	}
	
	// no longer displaying ad 
	@Override
	public void onDismissScreen(Ad ad) {
		// Zero means no ad screen is open, so a dismiss without a present is not tracked.
		if ( 0 != adPresentedTime) // only if an ad screen was presented
		{
			// Value is the time the ad screen was open, in milliseconds.
			tracker.trackEvent("Ad", "Dismissed", "", (int) (System.currentTimeMillis() - adPresentedTime));
			adPresentedTime = 0;	
		}
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		Gdx.app.log("Idetic ad","Failed to recieve ad Error code - " +  errorCode + ". Requesting a new one.");
		// Stops the failed load before asking again, so failures keep retrying with no limit or
		// delay.
		ad.stopLoading();
		 // Initiate a generic request.
		  AdRequest request = new AdRequest();
		  addTestDevices(request);
		  ad.loadAd(request);
		  adLoading = true;
	}
	// Loads a new ad on the banner once services are up and no request is in flight.
	final void requestNewAd() {
		if (loaded && !adLoading) {
			AdRequest request = new AdRequest();
			addTestDevices(request);
			adView.loadAd(request);
			adLoading = true;
		}
	}
	@Override
	public void onLeaveApplication(Ad ad) {
	}
	@Override
	public void onPresentScreen(Ad ad) {
		adPresentedTime = System.currentTimeMillis();
		tracker.trackEvent("Ad", "Touched", "", 0);
	}
	@Override
	public void onReceiveAd(Ad ad) {
		// track the time in milliseconds since the last ad was received
		int adCalled = (int) (System.currentTimeMillis() - lastAdTime);
		lastAdTime = System.currentTimeMillis();
		adLoading = false;
		tracker.trackEvent("Ad", "Received", "", adCalled);
	}

	
	// queue the thread message on the UI thread handler
	public void call(ThreadMessage message) {
	    // Any thread may call this; the message runs later in ThreadMessageHandler on the UI
	    // thread.
	    Message msg = new Message();
	    msg.obj = message;
	    threadMessageHandler.sendMessage(msg);
	}
	public long interval()
	{
		// time in milliseconds between calls
		return 300000; // 5 minutes
	}
	public long lastCallTime()
	{
		return lastAdTime;
	}
	
	private static void addTestDevices(AdRequest request){
	    // Emulator.
	    request.addTestDevice(AdRequest.TEST_EMULATOR);
	    // Nexus.
	    request.addTestDevice("YOUR_TEST_DEVICE_ID");        
	}	

	
	// Thread safe used to unlock achievements this method is called in message handler queue from libgdx thread
	public final void unlockAchievement(final String achievementKey)
	{
		Achievement achievement = new Achievement(achievementKey);
		// Reset per call; the load callback sets it, and the unlock callback reports success to
		// recall only if the load finished first.
		achievementLoaded = false;
		achievement.load(new Achievement.LoadCB() {
			  @Override
			  public final void onSuccess() {
				  achievementLoaded = true;
			  }
		});
		if (!achievement.isUnlocked)
		{
		achievement.unlock(new Achievement.UnlockCB() {
		  @Override 
		  public final void onSuccess(boolean changed) {
			  if (achievementLoaded)
			  {
				  // Needs setRecall to have been called, since recall is only set there.
				  recall.successfulAchivement(achievementKey);
			  }
		  }
		  @Override 
		  public final void onFailure(String exceptionMessage) {
		    Toast.makeText(IdeticFreeActivity.this, "Error (" + exceptionMessage + ") unlocking achievement.", Toast.LENGTH_SHORT).show();
		  }
		});
		}
	}
	// queue this on the UI thread to ensure its thread safe.
	public void unlockAchivement(String achievementKey) {
	    Message msg = new Message();
	    msg.obj = achievementKey;
	    achievementHandler.sendMessage(msg);
	}
	
	// class containing data needed to submit score to leaderboard.
	final class ScoreEntry {ScoreEntry(){} public long score; public String leaderboardId;}
	// thread safe method to call from LibGDX thread to post score to leaderboard in openfeint UI thread
	public final void submitScore(final ScoreEntry entry)
	{
    	new Score(entry.score, null).submitTo(new Leaderboard(entry.leaderboardId), new Score.SubmitToCB() {
		  @Override 
		  public final void onSuccess(boolean newHighScore) {
				  recall.successfulScore(entry.leaderboardId);
		  }
		  @Override 
		  public final void onFailure(String exceptionMessage) {
		    Toast.makeText(IdeticFreeActivity.this, "Error (" + exceptionMessage + ") posting score.", Toast.LENGTH_SHORT).show();
		  }
		});
	}
    /**
     * Callable from any thread; packs score and board into one message for ScoreHandler.
     */
    public void postScore(long score, final String leaderboardId) {
    	final ScoreEntry entry = new ScoreEntry ();
    	entry.score = score;
    	entry.leaderboardId = leaderboardId;
    	
	    Message msg = new Message();
	    msg.obj = entry;
	    scoreHandler.sendMessage(msg);		
	}
	@Override
	public void setRecall(IdeticRecall recall) {
		this.recall = recall;
	}
	// threaded login to openfeint service
	public void openfeintConnection(boolean login) {
		if (login)
			call(ThreadMessage.FeintLogin);
		else call(ThreadMessage.FeintLogout); 
	}
	@Override
	public void showhideGameFeed(boolean show) { 
		// only queue a change when the requested visibility differs from the current one
		if (show && !gameFeedVisible) 
		{
			gameFeedVisible = show;call(ThreadMessage.ShowGameFeed); 
		}
		else if (!show && gameFeedVisible)
		{
			gameFeedVisible = show; call(ThreadMessage.HideGameFeed); 
		}
	}
}
