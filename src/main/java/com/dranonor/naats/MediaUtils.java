package com.dranonor.naats;

/**
 * Converts between player milliseconds, the time labels and the seek bar's percentage (max 100).
 */
public class MediaUtils {

	/**
	 * "m:ss", or "h:mm:ss" once there are hours, e.g. 65000 gives "1:05".
	 */
	public String formatTime(long millis) {
		long hours = millis / 3600000;
		long minutes = millis % 3600000 / 60000;
		long seconds = millis % 60000 / 1000;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * Rounds down; an unknown (zero or negative) total gives 0.
	 */
	public int getProgressPercent(long currentDuration, long totalDuration) {
		if (totalDuration <= 0)
			return 0;
		return (int) (currentDuration * 100 / totalDuration);
	}

	public int progressToMillis(int progress, int totalDuration) {
		return (int) ((long) totalDuration * progress / 100);
	}
}
