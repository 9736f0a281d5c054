/*
 * Stand-in for OpenFeint's game feed, which can't be had here: a plain feed bar in the frame
 * colour its options give, shown and hidden on request.
 */
package com.openfeint.gamefeed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class GameFeedView extends TextView {
	public GameFeedView(Context context, Map<String, Object> options) {
		super(context);
		Object frameColor = options.get("com.openfeint.gamebar.FrameColor");
		setBackgroundColor(frameColor == null ? Color.WHITE : Color.parseColor((String) frameColor));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setText("Game Feed");
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
