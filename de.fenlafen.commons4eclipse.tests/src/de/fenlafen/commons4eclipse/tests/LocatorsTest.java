package de.fenlafen.commons4eclipse.tests;

import static org.eclipse.draw2d.ConnectionLocator.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.*;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.*;

import de.fenlafen.commons4eclipse.gef.figures.BezierFreeformConnection;
import de.fenlafen.commons4eclipse.gef.locators.*;
import de.fenlafen.commons4eclipse.gef.locators.RelativeLocator;

/**
 * Tests the locators on real figures of a {@link LightweightSystem} in a shell, checking the
 * bounds they give. Must run on the UI thread.
 */
public class LocatorsTest {

	private Shell shell;

	private IFigure contents;

	@BeforeEach
	public void setUp() {
		shell = new Shell(Display.getDefault());
		contents = new Figure();
		new LightweightSystem(new Canvas(shell, SWT.NONE)).setContents(contents);
	}

	@AfterEach
	public void tearDown() {
		shell.dispose();
	}

	/** Adds a figure with the given bounds, which are also its preferred size. */
	private IFigure figure(int x, int y, int width, int height) {
		Figure figure = new Figure();
		figure.setBounds(new Rectangle(x, y, width, height));
		figure.setPreferredSize(width, height);
		contents.add(figure);
		return figure;
	}

	/** Adds the connection, routed from the first to the last point through the others. */
	private <C extends PolylineConnection> C route(C connection, int... xy) {
		List<Bendpoint> bendpoints = new ArrayList<>();
		for (int i = 2; i < xy.length - 2; i += 2)
			bendpoints.add(new AbsoluteBendpoint(xy[i], xy[i + 1]));
		connection.setConnectionRouter(new BendpointConnectionRouter());
		connection.setRoutingConstraint(bendpoints);
		connection.setSourceAnchor(new XYAnchor(new Point(xy[0], xy[1])));
		connection.setTargetAnchor(new XYAnchor(new Point(xy[xy.length - 2], xy[xy.length - 1])));
		contents.add(connection);
		contents.getUpdateManager().performValidation();
		return connection;
	}

	@Test
	public void attachToOneSideLocator() {
		IFigure base = figure(100, 100, 100, 50);
		IFigure target = figure(0, 0, 40, 20);
		// offset 5, constraint 0.4: the target's center is at 40% of the side
		int[][] sides = { { PositionConstants.NORTH, 120, 75 }, { PositionConstants.SOUTH, 120, 155 },
				{ PositionConstants.WEST, 55, 110 }, { PositionConstants.EAST, 205, 110 } };
		for (int[] side : sides) {
			new AttachToOneSideLocator(base, side[0], 5, 0.4).relocate(target);
			assertEquals(new Rectangle(side[1], side[2], 40, 20), target.getBounds());
		}
		assertThrows(IllegalArgumentException.class,
				() -> new AttachToOneSideLocator(base, PositionConstants.NORTH_EAST));
	}

	@Test
	public void attachmentLocator() {
		IFigure a = figure(20, 20, 50, 30), b = figure(200, 100, 60, 40), target = figure(0, 0, 30, 10);
		AttachmentLocator locator = new AttachmentLocator(target);
		locator.setLeftAttachment(new FigureAttachment(a, 5, FigureAttachment.RIGHT));
		locator.setRightAttachment(new FigureAttachment(b, -5, FigureAttachment.LEFT));
		locator.setTopAttachment(new FigureAttachment(a, 0, FigureAttachment.BOTTOM));
		locator.setBottomAttachment(new FigureAttachment(b, 0, FigureAttachment.BOTTOM));
		locator.relocate(target);
		assertEquals(new Rectangle(75, 50, 120, 90), target.getBounds());
		// a right attachment left of the start keeps the preferred width
		locator.setLeftAttachment(new FigureAttachment(b, 0, FigureAttachment.RIGHT));
		locator.setRightAttachment(new FigureAttachment(a, 0, FigureAttachment.LEFT));
		locator.relocate(target);
		assertEquals(new Rectangle(260, 50, 30, 90), target.getBounds());
		// only the target given at construction is relocated
		locator.relocate(a);
		assertEquals(new Rectangle(20, 20, 50, 30), a.getBounds());
	}

	@Test
	public void relativeLocator() {
		IFigure a = figure(100, 100, 100, 60), target = figure(0, 0, 20, 10);
		new RelativeLocator(a, figure(130, 0, 40, 20)).relocate(target);
		assertEquals(new Rectangle(140, 90, 20, 10), target.getBounds());
		new RelativeLocator(a, figure(0, 110, 40, 40)).relocate(target);
		assertEquals(new Rectangle(80, 125, 20, 10), target.getBounds());
		// the second figure inside a container with local coordinates, absolutely at (400, 110)
		IFigure container = new Figure() {
			@Override
			protected boolean useLocalCoordinates() {
				return true;
			}
		};
		container.setBounds(new Rectangle(300, 0, 200, 200));
		contents.add(container);
		IFigure b = figure(100, 110, 40, 40);
		container.add(b);
		new RelativeLocator(a, b).relocate(target);
		assertEquals(new Rectangle(200, 125, 20, 10), target.getBounds());
	}

	@Test
	public void connectionDecorationLocator() {
		PolylineConnection connection = route(new PolylineConnection(), 0, 0, 100, 50, 200, 50, 300, 100);
		PolygonDecoration decoration = new PolygonDecoration();
		connection.add(decoration);
		// the middle segment is (100,50)-(200,50): the tip is at (150, 50 + gap) and points to the
		// target, so the triangle extends toward the source (100, 60), or the other way round
		ConnectionDecorationLocator locator = new ConnectionDecorationLocator(connection, MIDDLE);
		locator.setGap(10);
		locator.relocate(decoration);
		assertEquals(new Rectangle(143, 57, 8, 7), decoration.getBounds());
		locator = new ConnectionDecorationLocator(connection, MIDDLE,
				ConnectionDecorationLocator.SOURCE_DIRECTION);
		locator.setGap(10);
		locator.relocate(decoration);
		assertEquals(new Rectangle(150, 57, 8, 7), decoration.getBounds());
		// other alignments leave the decoration where it was
		new ConnectionDecorationLocator(connection, SOURCE).relocate(decoration);
		assertEquals(new Rectangle(150, 57, 8, 7), decoration.getBounds());
	}

	@Test
	public void bezierArrowLocator() {
		BezierFreeformConnection connection = route(new BezierFreeformConnection(),
				0, 100, 0, 0, 200, 50, 300, 50);
		PolygonDecoration source = new PolygonDecoration(), target = new PolygonDecoration();
		connection.add(source, new BezierArrowLocator(connection, connection.getCurve(), SOURCE));
		connection.add(target, new BezierArrowLocator(connection, connection.getCurve(), TARGET));
		contents.getUpdateManager().performValidation();
		// the triangles extend from the tip toward the neighbouring control point: up and left
		assertEquals(new Rectangle(-3, 93, 7, 8), source.getBounds());
		assertEquals(new Rectangle(293, 47, 8, 7), target.getBounds());
	}

	@Test
	public void bezierFreeformConnectionLocator() {
		BezierFreeformConnection connection = route(new BezierFreeformConnection(),
				0, 100, 0, 0, 200, 0, 200, 100);
		assertEquals(new Point(0, 100), connection.getCurve().getPoints().getFirstPoint());
		assertEquals(new Point(200, 100), connection.getCurve().getPoints().getLastPoint());
		IFigure label = figure(0, 0, 20, 10);
		// the curve's middle is (100, 25), where it runs to the right: a gap of 10 puts the label below
		new BezierFreeformConnectionLocator(connection).relocate(label);
		assertEquals(new Rectangle(90, 35, 20, 10), label.getBounds());
		// 20 further along it is at (119.9, 26.3), heading slightly down along the sampled segment
		// (118,26)-(124,27): a gap of -10 puts the label above, its center 16.7 off the curve
		new BezierFreeformConnectionLocator(connection, MIDDLE, -10, 20).relocate(label);
		assertEquals(new Rectangle(113, 5, 20, 10), label.getBounds());
		// at the source the curve heads up, so a gap of 10 puts the label right of it
		new BezierFreeformConnectionLocator(connection, 0.0, 10).relocate(label);
		assertEquals(new Rectangle(10, 95, 20, 10), label.getBounds());
	}

}
