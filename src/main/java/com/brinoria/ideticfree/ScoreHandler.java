/*
 * Runs on the looper thread it was built on, casts each message object to a ScoreEntry and submits
 * it through the activity.
 */
package com.brinoria.ideticfree;

import android.os.Handler;
import android.os.Message;

final class ScoreHandler extends Handler
{
	final IdeticFreeActivity activity;
	ScoreHandler(final IdeticFreeActivity activity) {this.activity = activity;}
	@Override
	public final void handleMessage(Message msg) {	
		activity.submitScore((IdeticFreeActivity.ScoreEntry) msg.obj);
	}		
}
