/*
 * Shows a text-entry dialog and reports back through a ResultRequest, handing it a TextResult
 * seeded with the initial text. OK, Cancel and dismissal all call request.start with the same
 * TextResult. Only OK replaces its text and marks it confirmed, so callers tell the cases apart
 * with isConfirmed.
 */
package android.ident;

import Platform.Browser.C_Canvas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public class InputDialog implements Runnable {
    ResultRequest request;
    String initialText;
    boolean passwordMode;
    EditText editText;

    TextResult result;

    public InputDialog(ResultRequest request, String initialText, boolean passwordMode) {
        this.request = request;
        this.initialText = initialText;
        this.passwordMode = passwordMode;
        result = new TextResult(initialText);
    }

    @Override
    public void run() {
        // run builds views, so it must execute on the UI thread; IntentLauncher.showTextInput
        // posts it through runOnUiThread.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                C_Canvas.appContext);
        alertDialog.setTitle("Введите текст:");
        editText = new EditText(C_Canvas.appContext);
        editText.setText(initialText);
        if (passwordMode) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        alertDialog.setView(editText);
        alertDialog.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.setText(editText.getText().toString());
                request.start(result);
            }
        });
        // Cancel still starts the request, so the caller is not left waiting; the result keeps the
        // initial text and isConfirmed stays false.
        alertDialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                request.start(result);
            }
        });
        alertDialog.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.start(result);
            }
        });

        alertDialog.create().show();
    }
}
