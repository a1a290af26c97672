// Stand-in for the Android J2ME runner's activity.
package org.meteoroid.core;

/**
 * Stand-in for the activity of the Android J2ME runner that hosts the MIDlet on the phone. Here it
 * only keeps the volume percent the game reads and sets.
 */
public class MeteoroidActivity {
	public static MeteoroidActivity self = new MeteoroidActivity();

	private int volumePercent = 100;

	public int getVolumePercent() {
		return volumePercent;
	}

	public void setVolumePercent(int percent) {
		volumePercent = percent;
	}
}
