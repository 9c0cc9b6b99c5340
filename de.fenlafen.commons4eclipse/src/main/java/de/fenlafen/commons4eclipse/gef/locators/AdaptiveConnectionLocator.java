package de.fenlafen.commons4eclipse.gef.locators;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A connection locator that places a figure (e.g. a label) along the points
 * returned by {@link #getPoints()}, by default the points of the connection.
 * The position is a fraction of the length of that polyline: 0 for
 * {@link ConnectionLocator#SOURCE}, 0.5 for {@link ConnectionLocator#MIDDLE},
 * 1 for {@link ConnectionLocator#TARGET} or any precise alignment in between.
 * From there the figure is moved by the offset along the polyline and by the
 * gap away from it, perpendicular to the segment it is on. The figure adapts
 * to the direction of that segment: its edge, not its center, is kept the gap
 * away from the line.
 * 
 */
public class AdaptiveConnectionLocator extends ConnectionLocator {

	/**
	 * Fraction of the polyline's length at which the figure is placed: 0 is
	 * the source end, 1 the target end.
	 */
	private double preciseAlignment;

	/**
	 * Distance moved along the polyline, toward the target if positive.
	 */
	private int offset;

	/**
	 * Initializes a locator at one of the alignments
	 * {@link ConnectionLocator#SOURCE}, {@link ConnectionLocator#MIDDLE} or
	 * {@link ConnectionLocator#TARGET}.
	 * 
	 * @param conn
	 *            the connection to place the figure at
	 * @param alignment
	 *            SOURCE, MIDDLE or TARGET
	 * @param gap
	 *            the distance between the line and the figure's edge. A
	 *            positive gap places the figure right of the direction from
	 *            source to target (below a line drawn from left to right), a
	 *            negative gap on the other side and 0 centers it on the line.
	 * @param offset
	 *            the distance to move the figure along the line, toward the
	 *            target if positive
	 */
	public AdaptiveConnectionLocator(Connection conn, int alignment, int gap,
			int offset) {
		this(conn, toPreciseAlignment(alignment), gap, offset);
	}

	/**
	 * Initializes a locator at the given fraction of the connection's length.
	 * 
	 * @param conn
	 *            the connection to place the figure at
	 * @param preciseAlignment
	 *            the fraction of the length, 0 at the source, 1 at the target;
	 *            values outside 0..1 are treated as the nearest end
	 * @param gap
	 *            see {@link #AdaptiveConnectionLocator(Connection, int, int, int)}
	 * @param offset
	 *            see {@link #AdaptiveConnectionLocator(Connection, int, int, int)}
	 */
	public AdaptiveConnectionLocator(Connection conn, double preciseAlignment,
			int gap, int offset) {
		// The inherited alignment is set to the nearest of SOURCE, MIDDLE and TARGET, so that
		// getAlignment() stays meaningful. The position itself uses the precise alignment.
		super(conn, preciseAlignment <= 0 ? SOURCE : preciseAlignment >= 1 ? TARGET : MIDDLE);
		this.preciseAlignment = preciseAlignment;
		this.offset = offset;
		setGap(gap);
	}

	private static double toPreciseAlignment(int alignment) {
		switch (alignment) {
		case SOURCE:
			return 0;
		case MIDDLE:
			return 0.5;
		case TARGET:
			return 1;
		default:
			throw new IllegalArgumentException(
					"Parameter alignment must be one of ConnectionLocator.SOURCE/MIDDLE/TARGET.");
		}
	}

	/**
	 * Returns the polyline the figure is placed along, in the coordinates of
	 * the connection. Subclasses may return e.g. the points of a curve.
	 * 
	 * @return the points of the connection
	 */
	protected PointList getPoints() {
		return getConnection().getPoints();
	}

	/**
	 * Returns the point on the polyline at the alignment, moved by the offset
	 * along it, in absolute coordinates. The gap is not applied here.
	 * 
	 * @see org.eclipse.draw2d.ConnectionLocator#getReferencePoint()
	 */
	@Override
	protected Point getReferencePoint() {
		double[] place = getPlace();
		Point point = new Point((int) Math.round(place[0]), (int) Math.round(place[1]));
		getConnection().translateToAbsolute(point);
		return point;
	}

	/**
	 * Places the target at its preferred size beside the reference point:
	 * its center is moved along the normal of the line by the gap plus half of
	 * the target's extent in that direction.
	 * 
	 * @see org.eclipse.draw2d.AbstractLocator#relocate(org.eclipse.draw2d.IFigure)
	 */
	@Override
	public void relocate(IFigure target) {
		double[] place = getPlace();
		// The preferred size is taken into the connection's coordinates, where the normal is known.
		Dimension size = target.getPreferredSize().getCopy();
		target.translateToAbsolute(size);
		getConnection().translateToRelative(size);
		// The normal (-dy, dx) points right of the direction of travel. Its length is 0 if the
		// polyline has no length, then the figure is centered on the point.
		double normalX = -place[3];
		double normalY = place[2];
		int gap = getGap();
		double shift = gap;
		if (gap != 0)
			shift += Math.signum(gap)
					* (Math.abs(normalX) * size.width + Math.abs(normalY) * size.height) / 2;
		double centerX = place[0] + normalX * shift;
		double centerY = place[1] + normalY * shift;
		Rectangle bounds = new Rectangle((int) Math.round(centerX - size.width / 2.0),
				(int) Math.round(centerY - size.height / 2.0), size.width, size.height);
		getConnection().translateToAbsolute(bounds);
		target.translateToRelative(bounds);
		target.setBounds(bounds);
	}

	/**
	 * Walks along {@link #getPoints()} to the aligned length plus the offset
	 * (kept within the polyline).
	 * 
	 * @return x and y of that place and the unit direction (dx, dy) of the
	 *         segment it is on; the direction is (0, 0) if the polyline has no
	 *         length
	 */
	private double[] getPlace() {
		PointList points = getPoints();
		int[] xy = points.toIntArray();
		int n = points.size();
		double length = 0;
		for (int i = 1; i < n; i++)
			length += Math.hypot(xy[2 * i] - xy[2 * i - 2], xy[2 * i + 1] - xy[2 * i - 1]);
		double alignment = Math.max(0, Math.min(1, preciseAlignment));
		double distance = Math.max(0, Math.min(length, alignment * length + offset));
		// The place is on the first segment that reaches the distance. Zero length segments are
		// skipped, so the direction is always that of a real segment. If rounding leaves a rest
		// after the last segment, its end is taken.
		int last = -1;
		for (int i = 1; i < n; i++) {
			if (xy[2 * i] == xy[2 * i - 2] && xy[2 * i + 1] == xy[2 * i - 1])
				continue;
			last = i;
			double segment = Math.hypot(xy[2 * i] - xy[2 * i - 2], xy[2 * i + 1] - xy[2 * i - 1]);
			if (distance <= segment)
				break;
			distance -= segment;
		}
		if (last < 0) {
			Point first = n > 0 ? points.getFirstPoint() : new Point();
			return new double[] { first.x, first.y, 0, 0 };
		}
		double dx = xy[2 * last] - xy[2 * last - 2];
		double dy = xy[2 * last + 1] - xy[2 * last - 1];
		double segment = Math.hypot(dx, dy);
		double t = Math.min(1, distance / segment);
		return new double[] { xy[2 * last - 2] + t * dx, xy[2 * last - 1] + t * dy, dx / segment,
				dy / segment };
	}

}
