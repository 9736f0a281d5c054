/*
 * Runs queued ThreadMessage commands on the handler's looper thread, so that ad, game feed,
 * OpenFeint and lifecycle requests from the game touch the activity there.
 */
package com.brinoria.ideticfree;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.openfeint.api.OpenFeint;
import com.brinoria.idetic.utils.ThreadMessage;

final class ThreadMessageHandler extends Handler
{
	final IdeticFreeActivity activity;
	ThreadMessageHandler(IdeticFreeActivity activity) {this.activity = activity;}
	@Override
	public final void handleMessage(Message msg) {
		ThreadMessage message = (ThreadMessage) msg.obj;
		switch (message)
		{
		// adView and gameFeedView are set only by initServices, so LoadApplication must run before
		// any show or hide command.
		case HideAds:	
			// hide
			activity.adView.setVisibility(View.GONE);
			break;
		case ShowAds:
			// show
			activity.adView.setVisibility(View.VISIBLE);
			break;
		case HideGameFeed:
			// hide
			activity.gameFeedView.setVisibility(View.GONE);
			break;
		case ShowGameFeed:	
			// show
			if (activity.gameFeedVisible)
				activity.gameFeedView.show();
			break;
		case LoadApplication:
			activity.initServices();
			break;
		case RequestNewAd:
			activity.requestNewAd();
			break;
		// Login and logout run only when there is a network connection and the login state would
		// change.
		case FeintLogin:
			if ( OpenFeint.isNetworkConnected() && 
					!OpenFeint.isUserLoggedIn() )
			{
				OpenFeint.login();
			}
			break;
			
		case FeintLogout:
			if ( OpenFeint.isNetworkConnected() && 
					OpenFeint.isUserLoggedIn() )
			{	
				OpenFeint.logoutUser();
			}
			break;
		case FinishActivity:
			activity.finish();
			break;
		}
	}		
}
