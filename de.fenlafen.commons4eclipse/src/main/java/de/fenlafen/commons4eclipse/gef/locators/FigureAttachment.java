package de.fenlafen.commons4eclipse.gef.locators;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * This class describes the attachment of a {@link IFigure} to two constraints
 * used by e.g. a {@link AttachmentLocator}: to a figure and to a side. The
 * absolute coordinate of the attached side can be obtained by
 * {@link #getAttachmentX()} and {@link #getAttachmentY()}; both translate the
 * bounds of the figure to absolute coordinates by
 * {@link IFigure#translateToAbsolute(org.eclipse.draw2d.geometry.Translatable)}.
 * 
 */
public class FigureAttachment {

	private int offset = 0;

	private IFigure figure = null;

	/**
	 * Holds this class's TOP/LEFT/RIGHT/BOTTOM values, not PositionConstants.
	 */
	private int attachToSide = 0;

	public static final int TOP = 0;

	public static final int LEFT = 1;

	public static final int RIGHT = 2;

	public static final int BOTTOM = 3;

	/**
	 * Initializes a FigureAttacher with fixed figure offset to side of given
	 * attachment figure.
	 * 
	 * @param attachToFigure
	 *            the figure to attach to
	 * @param offset
	 *            the offset to the side
	 * @param attachToSide
	 *            the attach to side
	 */
	public FigureAttachment(IFigure attachToFigure, int offset, int attachToSide) {
		this.figure = attachToFigure;
		this.offset = offset;
		this.attachToSide = attachToSide;
	}

	public IFigure getAttachmentFigure() {
		return figure;
	}

	public int getOffset() {
		return offset;
	}

	public int getAttachToSide() {
		return attachToSide;
	}

	/**
	 * Only LEFT and RIGHT give a real x coordinate; TOP and BOTTOM return 0. Left and right
	 * attachments in AttachmentLocator therefore need a LEFT or RIGHT side.
	 */
	public int getAttachmentX() {
		Rectangle bounds = figure.getBounds().getCopy();
		figure.translateToAbsolute(bounds);
		if (attachToSide == LEFT)
			return bounds.x;
		else if (attachToSide == RIGHT)
			return bounds.x + bounds.width;
		else
			return 0;
	}

	/**
	 * Only TOP and BOTTOM give a real y coordinate; LEFT and RIGHT return 0.
	 */
	public int getAttachmentY() {
		Rectangle bounds = figure.getBounds().getCopy();
		figure.translateToAbsolute(bounds);
		if (attachToSide == TOP)
			return bounds.y;
		else if (attachToSide == BOTTOM)
			return bounds.y + bounds.height;
		else
			return 0;
	}

}
