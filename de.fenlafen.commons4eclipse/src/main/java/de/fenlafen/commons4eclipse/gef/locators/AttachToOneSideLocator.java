package de.fenlafen.commons4eclipse.gef.locators;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A locator that attaches a given figure to one side of a given attach to
 * figure. The figure is placed outside the attach to figure, separated from
 * it by the given offset. Along the chosen side, the figure is positioned
 * according to the given constraint (0.5 centers it). The default side to
 * place the figure at is below (south of) the given attach to figure.
 * 
 */
public class AttachToOneSideLocator implements Locator {

	private IFigure attachToFigure;

	private int offset;

	private int side;

	/**
	 * Fraction of the side's length at which the target's center is placed: 0 puts it on the left
	 * or top corner, 1 on the right or bottom corner. Values outside 0..1 are not rejected and
	 * place it beyond the corner.
	 */
	private double constraint;

	/**
	 * Initiates a locator that places the target figure below the given
	 * attach to figure. The given attach to figure must not be null. The
	 * target figure is placed outside the bounds of the given attach to figure.
	 * 
	 * @param attachToFigure
	 *            the to attach figure
	 */
	public AttachToOneSideLocator(IFigure attachToFigure) {
		this(attachToFigure, PositionConstants.SOUTH);
	}

	/**
	 * This constructor allows you to place a target figure on the given
	 * attachToSide of the given attach to figure. The given attach to figure
	 * must not be null. The target figure is placed outside the bounds of the
	 * given attach to figure.
	 * 
	 * @param attachToFigure
	 *            the figure to attach to
	 * @param attachToSide
	 *            the side of the attach to figure to attach to
	 */
	public AttachToOneSideLocator(IFigure attachToFigure, int attachToSide) {
		this(attachToFigure, attachToSide, 0);
	}

	/**
	 * This constructor allows you to place a target figure with an offset
	 * relative to the given attachToSide of the given attach to figure. The
	 * given attach to figure must not be null. The side is specified by one of
	 * PositionConstants.NORTH/SOUTH/WEST/EAST.
	 * 
	 * @param attachToFigure
	 *            the side attach to figure
	 * @param attachToSide
	 *            the side of the attach to figure to attach to constant
	 * @param offset
	 *            the relative offset
	 */
	public AttachToOneSideLocator(IFigure attachToFigure, int attachToSide,
			int offset) {
		this(attachToFigure, attachToSide, offset, 0.5);
	}

	/**
	 * This constructor additionally allows you to specify where along the
	 * chosen side the target figure is placed (despite the constructor:
	 * {@link #AttachToOneSideLocator(IFigure, int, int)}, which centers it).
	 * 
	 * @param attachToFigure
	 *            the figure to attach to
	 * @param attachToSide
	 *            the attach to side
	 * @param offset
	 *            the distance between both figures
	 * @param constraint
	 *            the relative position along the side
	 */
	public AttachToOneSideLocator(IFigure attachToFigure, int attachToSide,
			int offset, double constraint) {
		super();
		if (attachToFigure == null)
			throw new IllegalArgumentException(
					"Parameter attachToFigure must not be null.");
		// Only the four plain sides are accepted, because relocate treats every value other than
		// NORTH and SOUTH as EAST or WEST.
		if (attachToSide != PositionConstants.NORTH
				&& attachToSide != PositionConstants.SOUTH
				&& attachToSide != PositionConstants.EAST
				&& attachToSide != PositionConstants.WEST)
			throw new IllegalArgumentException(
					"Parameter attachToSide must be one of PositionConstants.NORTH/SOUTH/WEST/EAST.");
		this.attachToFigure = attachToFigure;
		this.side = attachToSide;
		this.constraint = constraint;
		this.offset = offset;
	}

	/**
	 * Places the target figure beside the configured side of the attach to
	 * figure and sets it to its preferred size.
	 */
	public void relocate(IFigure target) {
		// The bounds are copied because translation changes the rectangle in place. They are then
		// mapped through absolute coordinates into the target's coordinate system, so both figures
		// are measured in the same space.
		Rectangle bounds = attachToFigure.getBounds().getCopy();
		attachToFigure.translateToAbsolute(bounds);
		target.translateToRelative(bounds);

		Dimension originalSize = target.getPreferredSize();

		double targetDelta = 0d;
		double figureDelta = 0d;

		if (side == PositionConstants.NORTH || side == PositionConstants.SOUTH) {
			// Example: attach figure 100 wide, constraint 0.5, target 40 wide gives x = bounds.x +
			// round(50 - 20) = bounds.x + 30, which centers the target.
			targetDelta = originalSize.width * 0.5;
			figureDelta = bounds.width * constraint;
			int x = bounds.x + (int) Math.round(figureDelta - targetDelta);
			int y;
			if (side == PositionConstants.SOUTH) {
				y = bounds.y + bounds.height + offset;
			} else {
				// NORTH subtracts the target's height so that its bottom edge ends offset pixels
				// above the attach figure.
				y = bounds.y - originalSize.height - offset;
			}
			target.setLocation(new Point(x, y));
		} else {
			targetDelta = originalSize.height * 0.5;
			figureDelta = bounds.height * constraint;
			int y = bounds.y + (int) Math.round(figureDelta - targetDelta);
			int x;
			if (side == PositionConstants.EAST) {
				x = bounds.x + bounds.width + offset;
			} else {
				// WEST subtracts the target's width so that its right edge ends offset pixels left
				// of the attach figure.
				x = bounds.x - originalSize.width - offset;
			}
			target.setLocation(new Point(x, y));
		}
		Dimension size = target.getPreferredSize();
		target.setSize(size);
	}

	public IFigure getAttachToFigure() {
		return attachToFigure;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

}
