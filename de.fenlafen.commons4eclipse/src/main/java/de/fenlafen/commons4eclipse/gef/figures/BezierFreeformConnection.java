package de.fenlafen.commons4eclipse.gef.figures;

import java.util.Arrays;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.PointList;

/**
 * A connection that is drawn as a Bezier curve. Its points (the anchors' end
 * points and the bend points as computed by the connection router) are the
 * control points of the curve, so {@link #getPoints()} still returns the route
 * while the painted line is the curve of {@link #getCurve()}. The curve lies
 * within the bounds of the route, as a Bezier curve never leaves the convex
 * hull of its control points.
 * 
 */
public class BezierFreeformConnection extends PolylineConnection {

	private BezierFigure curve = new BezierFigure();

	/**
	 * Returns the curve whose control points are the points of this
	 * connection. Routers and the other point setters change the point list in
	 * place, so the curve is brought up to date here whenever the points
	 * differ from its control points.
	 * 
	 * @return the curve of this connection
	 */
	public BezierFigure getCurve() {
		PointList points = getPoints();
		if (!Arrays.equals(points.toIntArray(), curve.getControlPoints().toIntArray()))
			curve.setControlPoints(points);
		return curve;
	}

	/**
	 * Paints the curve instead of the straight line segments of the route.
	 * 
	 * @see org.eclipse.draw2d.Polyline#outlineShape(org.eclipse.draw2d.Graphics)
	 */
	@Override
	protected void outlineShape(Graphics g) {
		g.drawPolyline(getCurve().getPoints());
	}

}
