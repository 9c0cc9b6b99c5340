package de.fenlafen.commons4eclipse.gef.figures;

import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.PointList;

/**
 * A figure that draws the Bezier curve defined by its control points. The
 * curve is sampled into a polyline, which is what {@link #getPoints()} returns
 * and what is painted. The first and the last sampled point lie exactly on the
 * first and the last control point. The degree of the curve is the number of
 * control points minus one, so two control points give a straight line.
 * 
 */
public class BezierFigure extends Polyline {

	/**
	 * The number of line segments the curve is sampled into, whatever its
	 * length or degree.
	 */
	public static final int SEGMENTS = 50;

	private PointList controlPoints = new PointList();

	/**
	 * Returns the control points of the curve. The list is not copied: change
	 * the control points with {@link #setControlPoints(PointList)} only,
	 * otherwise the curve is not recomputed.
	 * 
	 * @return the control points
	 */
	public PointList getControlPoints() {
		return controlPoints;
	}

	/**
	 * Sets the control points (a copy of the given list is kept) and
	 * recomputes the sampled curve returned by {@link #getPoints()}. An empty
	 * list gives an empty curve, a single point a curve of that one point.
	 * 
	 * @param points
	 *            the control points, first and last are the curve's ends
	 */
	public void setControlPoints(PointList points) {
		controlPoints = points.getCopy();
		PointList curve = new PointList();
		int n = controlPoints.size();
		if (n == 1) {
			curve.addPoint(controlPoints.getFirstPoint());
		} else if (n > 1) {
			int[] control = controlPoints.toIntArray();
			double[] x = new double[n];
			double[] y = new double[n];
			for (int i = 0; i <= SEGMENTS; i++) {
				double t = (double) i / SEGMENTS;
				// de Casteljau: the control polygon is reduced by linear interpolation until one point
				// remains. At t = 0 and t = 1 the interpolation returns the end points unchanged.
				for (int j = 0; j < n; j++) {
					x[j] = control[2 * j];
					y[j] = control[2 * j + 1];
				}
				for (int k = n - 1; k > 0; k--) {
					for (int j = 0; j < k; j++) {
						x[j] = (1 - t) * x[j] + t * x[j + 1];
						y[j] = (1 - t) * y[j] + t * y[j + 1];
					}
				}
				curve.addPoint((int) Math.round(x[0]), (int) Math.round(y[0]));
			}
		}
		setPoints(curve);
	}

}
