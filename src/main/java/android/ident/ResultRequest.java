/*
 * Continuation invoked once a result is collected; it receives the listener that holds the result.
 */
package android.ident;

public interface ResultRequest {
    void start(ResultListener listener);
}
