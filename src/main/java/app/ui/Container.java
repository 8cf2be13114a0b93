package app.ui;

import app.config.AppConstants;
import app.event.Event;
import app.feature.Feature;
import app.graphics.BackgroundImage;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Request;
import app.serial.Streamable;

/**
 * A component that holds others. A PAINT request first runs a DRAW_BACKGROUND pass, then the
 * paint pass; both go through paint(Request). Requests its parts add (links) go to the server.
 * The grid fields (cellSize, columns, spacing, frame, scrollY) lay out a panel of cells.
 */
public class Container extends Component {
	public Feature defaultFeature;
	public int forcedKind = AppConstants.DEFAULT_VALUE;
	/** Margins used while measuring in the alternate orientation */
	public int activeSwapX, activeSwapY;
	public int cellSize, columns, spacing;
	/** Where a popup grid ends: this far (negative) from the bottom of the view, 0 for its own height */
	public int scrollY;
	public BackgroundImage frame;

	public Container(Feature feature) {
		super(feature);
		defaultFeature = feature;
	}

	public void setCellSize(int size) {
		cellSize = size;
	}

	public void handleEvent(Request request) {
		super.handleEvent(request);
		// For PAINT, paint runs twice: first with code DRAW_BACKGROUND, then with PAINT. The
		// finally puts PAINT back even if the background pass throws. Any other code runs paint
		// once.
		if (request.code == AppConstants.PAINT) {
			request.code = AppConstants.DRAW_BACKGROUND;
			try {
				paint(request);
			} finally {
				request.code = AppConstants.PAINT;
			}
		}
		paint(request);
	}

	/** The container's own handling; a plain container has nothing to draw */
	public void paint(Request request) {
	}

	/** Sends an event to this container as a request; what the handlers answer becomes its data */
	public void fireEvent(Event event) {
		Request request = new Request(this, event.kind, event.code, event.data);
		handleEvent(request);
		if (request.name instanceof Streamable) {
			event.data = (Streamable) request.name;
		}
	}

	public void add(Request request) {
		// With no shared queue set, the request is dropped.
		if (Request.queue != null) {
			Request.queue.enqueue(request);
		}
	}

	/** Rows needed for count cells */
	private int rows(int count) {
		// Rounds up: 7 cells in 3 columns take 3 rows. With no columns, everything is one row.
		return columns <= 0 ? 1 : (count + columns - 1) / columns;
	}

	/**
	 * Width of the container: a grid is as wide as its columns of cells and its frame; otherwise
	 * the view width less the swap margins.
	 */
	public int computeWidth(Request request) {
		if (columns > 0 && cellSize > 0) {
			// Spacing goes only between columns: 3 columns of 20 with spacing 2 give 64.
			int w = columns * cellSize + (columns - 1) * spacing;
			return frame == null ? w : w + frame.insetLeft + frame.insetRight;
		}
		return request.view.width - 2 * activeSwapX;
	}

	/** Height of the grid of cellCount() cells in its frame */
	public int gridHeight() {
		int r = rows(cellCount());
		int h = r * cellSize + (r - 1) * spacing;
		return frame == null ? h : h + frame.insetTop + frame.insetBottom;
	}

	/**
	 * Height of the container: a grid reaches down to scrollY (a negative shift) from the bottom
	 * of the view, its cells at the bottom, and is at least as tall as gridHeight(); otherwise the
	 * view height less the swap margins.
	 */
	public int computeHeight(Request request) {
		if (columns > 0 && cellSize > 0) {
			// Example: view height 300 and scrollY -40 give 260, unless the grid is taller. With
			// scrollY 0 or above, the grid's own height is used.
			return Math.max(gridHeight(), scrollY < 0 ? request.view.height + scrollY : 0);
		}
		return request.view.height - 2 * activeSwapY;
	}

	/** Number of cells of the grid */
	public int cellCount() {
		// Containers with cells override this.
		return 0;
	}

	/** Left edge of the container on the screen */
	public int getScreenOffset() {
		return offsetX + x;
	}

	public void readState(StreamReader reader) {
		// The Component id comes first, then forcedKind. writeState keeps the same order.
		super.readState(reader);
		forcedKind = reader.readInt();
	}

	public void writeState(StreamWriter writer) {
		super.writeState(writer);
		writer.writeInt(forcedKind);
	}
}
