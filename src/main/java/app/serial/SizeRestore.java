package app.serial;

import app.ErrorReporter;
import app.config.AppConstants;
import app.value.IntValue;

public class SizeRestore implements Runnable {
	final Request owner;
	int savedX, savedY;

	public SizeRestore(final Request owner) {
		this.owner = owner;
		try {
			this.savedX = owner.view.width;
			this.savedY = owner.view.height;
		} catch (Exception ex) {
			ex.printStackTrace();
			// without a view, run gives the width value back what it holds now
			if (owner.value instanceof IntValue) {
				this.savedX = ((IntValue) owner.value).value;
			}
		}
		if (owner.code == AppConstants.CODE_WIDTH && owner.value instanceof IntValue) {
			if (savedX != ((IntValue) owner.value).value) {
				ErrorReporter.report(
						this,
						"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd xcP.SetRestrictions() \ufffd\ufffd\ufffd ALIGNMENT \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd cEB.iW="
								+ this.savedX
								+ "  cParametres="
								+ ((IntValue) owner.value).value);
			}
		}
	}

	public void run() {
		try {
			owner.view.width = savedX;
			owner.view.height = savedY;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (owner.code == AppConstants.CODE_WIDTH && owner.value instanceof IntValue) {
			((IntValue) owner.value).value = savedX;
		}
	}
}
