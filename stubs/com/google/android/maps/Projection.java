// Stand-in for the Maps add-on's Projection: from a position to the map view's pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);
}
