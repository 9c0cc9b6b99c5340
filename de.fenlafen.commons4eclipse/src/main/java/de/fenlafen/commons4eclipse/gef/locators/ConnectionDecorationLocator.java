package de.fenlafen.commons4eclipse.gef.locators;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RotatableDecoration;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * A locator to position a arrow/decoration at the appropriate place on a
 * {@link Connection}.
 * 
 */
public class ConnectionDecorationLocator extends ConnectionLocator {
	
	// the decoration points towards the target side 
	public static final int TARGET_DIRECTION = 0;
	
	// the decoration points towards the source side
	public static final int SOURCE_DIRECTION = 1;
	
	private int direction;
	
	/**
	 * Initializes a locator for a decoration on the given connection. The
	 * decoration is only positioned for the alignment
	 * {@link ConnectionLocator#MIDDLE}.
	 * 
	 * @param connection
	 *            the connection to add a decoration to
	 * @param align
	 *            the alignment specifies where to place the decoration
	 * @param decoratorDirection
	 * 			  the <code>decoratorDirection</code> specifies the direction the 
	 * 			  decoration is directed to: {@link #SOURCE_DIRECTION} or
	 * 			  {@link #TARGET_DIRECTION}
	 */
	public ConnectionDecorationLocator(Connection connection, int align, int decoratorDirection) {
		super(connection,align);
		this.direction = decoratorDirection;
	}
	
	/**
	 * @see #ConnectionDecorationLocator(Connection, int, int)
	 */
	public ConnectionDecorationLocator(Connection connection, int align) {
		this(connection, align, TARGET_DIRECTION);
	}
	
	/**
	 * @see #ConnectionDecorationLocator(Connection, int)
	 */
	public ConnectionDecorationLocator(Connection connection) {
		this(connection, MIDDLE, TARGET_DIRECTION);
	}
	
	/**
	 * Returns the direction the decoration is directed to.
	 */
	public int getDirection() {
		return direction;
	}
	
	/**
	 * Sets the direction the decoration is directed to.
	 */
	protected void setDirection(int direction) {
		this.direction = direction;
	}
	
	/**
	 * See {@link ConnectionLocator#relocate(IFigure)}.
	 */
	public void relocate(IFigure target) {
		PointList points = getConnection().getPoints();
		
		RotatableDecoration decoration = (RotatableDecoration) target;
		Point location = getLocation(points);
		// Only the MIDDLE alignment moves the decoration. For any other alignment relocate leaves
		// it untouched.
		if (getAlignment() == MIDDLE) {
			Point p1;
			Point p2;
			// Picks the segment around the middle. With 4 points it uses indices 1 and 2. With 5
			// points it uses 1 and 3, spanning the center point. At least two points are needed.
			if(points.size()%2 == 0) {
				int i = points.size()/2-1;
				p1 = points.getPoint(i);
				p2 = points.getPoint(i+1);
			} else {
				int i = (points.size()-1)/2;
				p1 = points.getPoint(i-1);
				p2 = points.getPoint(i+1);
			}
			int x = 0;
			int y = 0;
			// normal direction
			float x1;
			float y1;
			// The normal (-dy, dx) is flipped for right-to-left segments, so the decoration keeps
			// the same screen side whatever the connection's direction. A horizontal segment
			// always gets a downward normal.
			if(p2.x-p1.x>0) {
				x1 = -(p2.y-p1.y);
				y1 = (p2.x-p1.x);
			} else {
				x1 = (p2.y-p1.y);
				y1 = -(p2.x-p1.x);
			}
			// Components are rounded to -1, 0 or 1 before scaling by the gap. For example (3,4)
			// normalizes to (0.6,0.8), rounds to (1,1) and becomes (10,10) with gap 10. A
			// zero-length segment gives NaN, which rounds to 0, so there is no shift.
			float length = (float)Math.sqrt(x1*x1+y1*y1);
			x = Math.round(x1/length);
			y = Math.round(y1/length);
			x*=getGap();
			y*=getGap();
			decoration.setLocation(new Point(location.x+x,location.y+y));
			// The reference point is shifted by the same vector, so the decoration lies parallel
			// to the segment. Direction values other than the two constants leave the reference
			// point unchanged.
			// A decoration points away from its reference point.
			if(getDirection() == SOURCE_DIRECTION)
				decoration.setReferencePoint(new Point(p2.x+x,p2.y+y));
			else if(getDirection() == TARGET_DIRECTION)
				decoration.setReferencePoint(new Point(p1.x+x,p1.y+y));
		}
	}
	
}
