/*
 * Stand-in for the game's native library "game": a Robolectric shadow that answers GetMessage's
 * natives. It holds the game's reminder table, empty until a test or a run fills it, and counts
 * the calls that tell the game something. Robolectric does not reset it: call reset().
 */
package com.mellano.nativegame;

import com.mellano.SwordsmanDL.GetMessage;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GetMessage.class)
public class NativeGame {
	public static final List<String> contents = new ArrayList<>();
	public static final List<Integer> seconds = new ArrayList<>();
	public static int beginTime;
	public static int endTime;
	public static int saveGuideInfoCalls;
	public static int updateActionCalls;
	public static int sdkLoginOKCalls;

	public static void reset() {
		contents.clear();
		seconds.clear();
		beginTime = endTime = 0;
		saveGuideInfoCalls = updateActionCalls = sdkLoginOKCalls = 0;
	}

	@Implementation
	protected static int getLocalCount() {
		return contents.size();
	}

	@Implementation
	protected static String getLocalContents(int i) {
		return contents.get(i);
	}

	@Implementation
	protected static int getLocalSeconds(int i) {
		return seconds.get(i);
	}

	@Implementation
	protected static int getLocalBeginTime() {
		return beginTime;
	}

	@Implementation
	protected static int getLocalEndTime() {
		return endTime;
	}

	@Implementation
	protected static void saveGuideInfo() {
		saveGuideInfoCalls++;
	}

	@Implementation
	protected static void updateAction() {
		updateActionCalls++;
	}

	@Implementation
	protected static void sdkLoginOK() {
		sdkLoginOKCalls++;
	}
}
