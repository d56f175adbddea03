// Stand-in for the Maps add-on's MapView (a map renderer, not rebuilt): it draws no tiles, only its
// overlays, placed by a Web Mercator projection of 256-pixel tiles around its centre and zoom.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	int zoomLevel = 1;
	GeoPoint center = new GeoPoint(0, 0);
	private boolean builtInZoomControls;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The flag is only stored here; the Maps add-on's MapView shows zoom controls when it is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.x = (int) Math.round(worldX(in) - worldX(center) + getWidth() / 2.0);
				out.y = (int) Math.round(worldY(in) - worldY(center) + getHeight() / 2.0);
				return out;
			}
		};
	}

	private double worldSize() {
		return 256.0 * (1 << zoomLevel);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint p) {
		double sinLat = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			// Each overlay is drawn once, with shadow false; the add-on's MapView first draws
			// every overlay with shadow true.
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}
}
