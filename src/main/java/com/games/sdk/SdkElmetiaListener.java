/*
 * Groups listener callbacks for appearing, disappearing, sound start and stop, and a status change
 * that passes a showBal flag.
 */
package com.games.sdk;

public interface SdkElmetiaListener {
	public interface OnAppearListener {
		void onAppear();
	}

	public interface OnDisappearListener {
		void onDisappear();
	}

	interface OnSoundStartListener{
		void onSoundStart();
	}

	interface OnSoundStopListener{
		 void onSoundStop();
	}

	/**
	 * 状态切换回调
	 */
	interface OnStatusChangedListener{
		void onStatusChangedListener(boolean showBal);
	}

}
