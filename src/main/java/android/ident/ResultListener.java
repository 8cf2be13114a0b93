/*
 * Callback that takes an activity's result code and its returned Intent, which may be null.
 */
package android.ident;

import android.content.Intent;

public interface ResultListener {
    void onResult(int resultCode, Intent data);
}
