/*
 * Runs on the looper thread it was built on and passes each message's achievement key string to
 * the activity's unlockAchievement.
 */
package com.brinoria.ideticfree;

import android.os.Handler;
import android.os.Message;

final class AchievementHandler extends Handler
{
	final IdeticFreeActivity activity;
	AchievementHandler(final IdeticFreeActivity activity) {this.activity = activity;}
	@Override
	public final void handleMessage(Message msg) {	
		activity.unlockAchievement((String) msg.obj);
	}		
}
