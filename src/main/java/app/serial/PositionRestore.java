/*
 * Saves a request view's width and height when built and puts them back when run, also resetting a
 * width request's int value to the saved width. If the view cannot be read, the saved width falls
 * back to that int value.
 */
package app.serial;

import app.ErrorReporter;
import app.config.AppConstants;
import app.value.IntValue;

public class PositionRestore implements Runnable {
	final Request owner;
	int savedWidth, savedHeight;

	public PositionRestore(final Request owner) {
		this.owner = owner;
		try {
			this.savedWidth = owner.view.width;
			this.savedHeight = owner.view.height;
		} catch (Exception ex) {
			ex.printStackTrace();
			// without a view, run gives the width value back what it holds now
			if (owner.value instanceof IntValue) {
				this.savedWidth = ((IntValue) owner.value).value;
			}
		}
		// For a width request, a value that already differs from the view width is reported, since
		// run will overwrite it with the saved view width.
		if (owner.code == AppConstants.CODE_WIDTH && owner.value instanceof IntValue) {
			if (savedWidth != ((IntValue) owner.value).value) {
				ErrorReporter.report(
						this,
						"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd xcP.SetRestrictions() \ufffd\ufffd\ufffd ALIGNMENT \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd cEB.iW="
								+ this.savedWidth
								+ "  cParametres="
								+ ((IntValue) owner.value).value);
			}
		}
	}

	public void run() {
		try {
			owner.view.width = savedWidth;
			owner.view.height = savedHeight;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (owner.code == AppConstants.CODE_WIDTH && owner.value instanceof IntValue) {
			((IntValue) owner.value).value = savedWidth;
		}
	}
}
