package de.fenlafen.commons4eclipse.gef.locators;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A locator that positions the target figure on the border of the
 * "connectTo"-figure, at the side facing the "lookingTo"-figure.
 * 
 */
public class RelativeLocator extends org.eclipse.draw2d.RelativeLocator {

	private IFigure lookingTo;

	/**
	 * @param connectTo
	 *            the figure to connect TO. The locator does not check if the
	 *            given parameters make sense. Thus, it is recommended to place
	 *            the "bigger" figure to this place.
	 * @param lookingTo
	 *            the figure to look to.
	 */
	public RelativeLocator(IFigure connectTo, IFigure lookingTo) {
		// The relative offsets passed here are not used by the relocate below, which computes its
		// own position.
		super(connectTo, 0.0, 0.0);
		this.lookingTo = lookingTo;
	}

	/**
	 * @return the connectToFigure
	 */
	protected IFigure getConnectToFigure() {
		return getReferenceFigure();
	}

	/**
	 * @return the lookingToFigure
	 */
	protected IFigure getLookingToFigure() {
		return lookingTo;
	}

	/**
	 * All calculations in absolute coordinates...
	 * 
	 * @see org.eclipse.draw2d.Locator#relocate(org.eclipse.draw2d.IFigure)
	 */
	public void relocate(IFigure target) {
		// The size is converted to absolute units so it can be compared with the absolute bounds
		// of the connectTo figure. It is converted back before setSize.
		Dimension targetSize = target.getPreferredSize().getCopy();
		target.translateToAbsolute(targetSize);
		Point center1 = getConnectToFigure().getBounds().getLocation().getCopy();
		Point center2 = getLookingToFigure().getBounds().getLocation().getCopy();
		center1.x += getConnectToFigure().getBounds().width/2;
		center1.y += getConnectToFigure().getBounds().height/2;
		center2.x += getLookingToFigure().getBounds().width/2;
		center2.y += getLookingToFigure().getBounds().height/2;
		getConnectToFigure().translateToAbsolute(center1);
		getLookingToFigure().translateToAbsolute(center2);
		// get the crossing point
		ChopboxAnchor anchor = new ChopboxAnchor(getConnectToFigure());
		// The chopbox anchor returns the point where the line from the connectTo figure's center
		// toward center2 crosses its border.
		Point intersection = anchor.getLocation(center2).getCopy();
		Rectangle bounds = getConnectToFigure().getBounds().getCopy();
		getConnectToFigure().translateToAbsolute(bounds);
		int x,y;
		// intersection is on the left or right side
		if (intersection.x == bounds.x || intersection.x+1 == bounds.x || intersection.x == bounds.x+bounds.width) {
			x = intersection.x;
			// x is left or right
			if (intersection.x == bounds.x || intersection.x+1 == bounds.x)
				x -= targetSize.width-1;
			// y is "crossing" resizing...
			if (targetSize.height >= bounds.height)
				y = bounds.y+bounds.height/2-targetSize.height/2;
			else {
				y = intersection.y-targetSize.height/2;
				y = Math.max(y,bounds.y);
				if (y+targetSize.height > bounds.y+bounds.height) {
					y = bounds.y+bounds.height-targetSize.height;
				}
			}
		} else {
			y = intersection.y;
			// y is down or up
			if (intersection.y == bounds.y || intersection.y+1 == bounds.y)
				y -= targetSize.height-1;
			// x resizing...
			if (targetSize.width >= bounds.width)
				x = bounds.x+bounds.width/2-targetSize.width/2;
			else {
				x = intersection.x-targetSize.width/2;
				x = Math.max(x,bounds.x);
				if (x+targetSize.width > bounds.x+bounds.width) {
					x = bounds.x+bounds.width-targetSize.width;
				}
			}
		}
		// The location and the size are converted back to the target's relative coordinates before
		// they are applied.
		Point newLocation = new Point(x,y);
		// back to relative coordinates
		target.translateToRelative(newLocation);
		target.setLocation(newLocation);
		
		target.translateToRelative(targetSize);
		target.setSize(targetSize);
	}

}
