/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: an Activity whose static getContext()
 * gives the running activity. It renders nothing; the engine itself is not part of this project.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the context is recorded here; cocos2d-x's own onCreate also sets up its helper and
		// GL surface view before the game can render.
		super.onCreate(savedInstanceState);
		sContext = this;
	}
}
