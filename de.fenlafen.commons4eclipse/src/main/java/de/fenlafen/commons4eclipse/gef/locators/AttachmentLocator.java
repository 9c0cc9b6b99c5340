package de.fenlafen.commons4eclipse.gef.locators;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A locator that attaches a given {@link IFigure} to another {@link IFigure} as long as 
 * the other {@link IFigure} exists. The given {@link IFigure} is resized (as little as 
 * necessary) to "wrap" the given {@link IFigure} to attach to. 
 * 
 */
public class AttachmentLocator implements Locator {

	private IFigure target = null;

	private FigureAttachment top;

	private FigureAttachment left;

	private FigureAttachment right;

	private FigureAttachment bottom;

	/**
	 * @param targetFigure
	 *            the only figure this locator relocates
	 */
	public AttachmentLocator(IFigure targetFigure) {
		super();
		this.target = targetFigure;
	}

	/**
	 * Calls for any figure other than the one given at construction are ignored. The work is done
	 * in absolute coordinates, starting from the preferred size at the current location.
	 */
	public void relocate(IFigure target) {
		// accept just one target figure
		if (target == this.target) {
			Rectangle bounds = target.getBounds().getCopy();
			Dimension size = target.getPreferredSize();
			bounds.setSize(size);
			target.translateToAbsolute(bounds);
			// Top and left are applied first because right and bottom measure width and height
			// from the bounds.x and bounds.y set here.
			if (top != null) 
				bounds.y = top.getAttachmentY()+translateOffsetToAbsolute(top.getOffset());
			if (left != null)
				bounds.x = left.getAttachmentX()+translateOffsetToAbsolute(left.getOffset());
			if (right != null) {
				int x = right.getAttachmentX();
				// The width is stretched only if the right edge plus offset lies right of
				// bounds.x. Otherwise the preferred width is kept.
				if (x+translateOffsetToAbsolute(right.getOffset())-bounds.x > 0)
					bounds.width = x+translateOffsetToAbsolute(right.getOffset())-bounds.x;
			}
			if (bottom != null) {
				int y = bottom.getAttachmentY();
				if (y+translateOffsetToAbsolute(bottom.getOffset())-bounds.y > 0)
					bounds.height = y+translateOffsetToAbsolute(bottom.getOffset())-bounds.y;
			}
			target.translateToRelative(bounds);
			target.setLocation(bounds.getLocation());
			target.setSize(bounds.getSize());
		}
	}

	public void setTopAttachment(FigureAttachment attachment) {
		top = attachment;
	}

	public FigureAttachment getTopAttachment() {
		return top;
	}

	public void setLeftAttachment(FigureAttachment attachment) {
		left = attachment;
	}

	public FigureAttachment getLeftAttachment() {
		return left;
	}

	public void setRightAttachment(FigureAttachment attachment) {
		right = attachment;
	}

	public FigureAttachment getRightAttachment() {
		return right;
	}

	public void setBottomAttachment(FigureAttachment attachment) {
		bottom = attachment;
	}

	public FigureAttachment getBottomAttachment() {
		return bottom;
	}

	/**
	 * Offsets are given in the target's local units. Translating a Dimension scales it without
	 * shifting it, so only zoom is applied.
	 */
	private int translateOffsetToAbsolute(int offset) {
		Dimension dim = new Dimension(offset,0); 
		target.translateToAbsolute(dim);
		return dim.width;
	}
}
