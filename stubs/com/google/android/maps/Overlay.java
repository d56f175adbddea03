// Stand-in for the Maps add-on's Overlay: something a MapView draws over the map.
package com.google.android.maps;

import android.graphics.Canvas;

public class Overlay {

	/**
	 * @return true to ask the map to draw again
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}
}
