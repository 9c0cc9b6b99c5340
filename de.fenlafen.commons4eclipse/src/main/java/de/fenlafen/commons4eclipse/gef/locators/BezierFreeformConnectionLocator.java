package de.fenlafen.commons4eclipse.gef.locators;

import de.fenlafen.commons4eclipse.gef.figures.BezierFreeformConnection;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A "simple" connection locator for bezier/freeform connections, that allows
 * the same features as a AdaptiveConnectionLocator.
 * 
 */
public class BezierFreeformConnectionLocator extends AdaptiveConnectionLocator {

	/**
	 * Creates a locator in the middle of the connection with a gap of 10.
	 */
	public BezierFreeformConnectionLocator(BezierFreeformConnection connection) {
		// Defaults are the MIDDLE alignment, a gap of 10 and an offset of 0.
		this(connection, MIDDLE, 10, 0);
	}

	public BezierFreeformConnectionLocator(BezierFreeformConnection connection,
			int alignment, int gap) {
		this(connection, alignment, gap, 0);
	}

	public BezierFreeformConnectionLocator(BezierFreeformConnection connection,
			int alignment, int gap, int offset) {
		super(connection, alignment, gap, offset);
	}
	

	public BezierFreeformConnectionLocator(BezierFreeformConnection connection,
			double preciseAlignment, int gap) {
		this(connection, preciseAlignment, gap, 0);
	}
	

	public BezierFreeformConnectionLocator(BezierFreeformConnection connection,
			double preciseAlignment, int gap, int offset) {
		super(connection, preciseAlignment, gap, offset);
	}
	
	/**
	 * Overwritten to change the returned connection.
	 * @see org.eclipse.draw2d.ConnectionLocator#getConnection()
	 */
	@Override
	public BezierFreeformConnection getConnection() {
		// Every constructor passes a BezierFreeformConnection, so the cast succeeds unless the
		// connection is replaced later.
		return (BezierFreeformConnection) super.getConnection();
	}
	
	/**
	 * <p>This modified implementation takes the points of the
	 * bezier curve as line bent points.</p>
	 *  
	 * @see de.fenlafen.commons4eclipse.gef.locators.AdaptiveConnectionLocator#getPoints()
	 */
	@Override
	protected PointList getPoints() {
		PointList curve = getConnection().getCurve().getPoints();
		PointList reduced = new PointList();
		int step = 10;
		for (int i = 0; i < curve.size()-1; i+= step) {
			reduced.addPoint(curve.getPoint(i));
		}
		reduced.addPoint(curve.getLastPoint());
		// The curve's own points are returned, so positions along the connection follow the curve
		// rather than the connection's point list.
		return getConnection().getCurve().getPoints();
	}
	
}
