/*
 * A text value plus a confirmed flag. Only setText sets the flag, so it stays false while the text
 * is still the initial one.
 */
package android.ident;

import android.app.Activity;
import android.content.Intent;

public class TextResult implements ResultListener {
    private String text;
    private boolean confirmed = false;

    public TextResult(String initialText) {
        text = initialText;
    }

    public String getText() {
        return text;
    }

    /**
     * Only RESULT_OK reads "EXT_INPUT_TEXT"; other codes leave the text unconfirmed.
     */
    public void onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            setText(data.getExtras().getString("EXT_INPUT_TEXT"));
        }
    }

    public void setText(String text) {
        this.text = text;
        confirmed = true;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
