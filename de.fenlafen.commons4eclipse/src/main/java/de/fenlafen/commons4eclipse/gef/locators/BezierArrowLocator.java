package de.fenlafen.commons4eclipse.gef.locators;

import de.fenlafen.commons4eclipse.gef.figures.BezierFigure;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RotatableDecoration;
import org.eclipse.draw2d.geometry.PointList;

/**
 * A locator to position a arrow/decoration at the appropriate place on a
 * {@link Connection}.
 * 
 */
public class BezierArrowLocator extends ConnectionLocator {
	
	private BezierFigure curve;
	
	/**
	 * Initializes a locator for an arrow on the given connection.
	 * 
	 * @param connection
	 *            the connection to add a decoration to
	 * @param curve
	 *            the curve to get the control points of
	 * @param location
	 *            the alignment specifies where to place the decoration:
	 *            {@link ConnectionLocator#SOURCE} or
	 *            {@link ConnectionLocator#TARGET}
	 */
	public BezierArrowLocator(Connection connection, BezierFigure curve,
			int location) {
		super(connection, location);
		this.curve = curve;
	}
	
	/**
	 * See {@link ConnectionLocator#relocate(IFigure)}.
	 */
	public void relocate(IFigure target) {
		// The arrow is rotated toward its reference point. Using the control point next to the end
		// makes it follow the curve's end tangent, so at least two control points are needed.
		PointList controlPoints = getCurve().getControlPoints();

		// The target must be a RotatableDecoration, or the cast fails. For alignments other than
		// SOURCE or TARGET only the location is set.
		RotatableDecoration arrow = (RotatableDecoration) target;
		arrow.setLocation(getLocation(controlPoints));
		if(getAlignment() == SOURCE)
			arrow.setReferencePoint(controlPoints.getPoint(1));
		else if(getAlignment() == TARGET)
			arrow.setReferencePoint(controlPoints.getPoint(controlPoints.size()-2));
	}

	/**
	 * Returns the curve (references the curve).
	 * @return the curve.
	 */
	public BezierFigure getCurve() {
		return curve;
	}

	/**
	 * Sets the curve of this locator.
	 * @param curve The curve to set.
	 */
	public void setCurve(BezierFigure curve) {
		this.curve = curve;
	}
	
}
