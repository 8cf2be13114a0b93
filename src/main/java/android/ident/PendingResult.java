/*
 * Holds what onActivityResult needs for one outstanding request code: the listener that parses the
 * Intent and the request that then receives it.
 */
package android.ident;

class PendingResult {
    final IntentLauncher launcher;
    public ResultRequest request;
    public ResultListener listener;

    public PendingResult(IntentLauncher launcher, ResultRequest request, ResultListener listener) {
        this.launcher = launcher;
        this.request = request;
        this.listener = listener;
    }
}
