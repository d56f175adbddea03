// Stand-in for the Maps add-on's MapController: sets the MapView's zoom and centre (no animation).
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(1, Math.min(21, zoomLevel));
		mapView.invalidate();
		return mapView.zoomLevel;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}
}
