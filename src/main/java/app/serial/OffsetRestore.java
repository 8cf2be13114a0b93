/*
 * Undoes a clip set up on the request's canvas: the constructor records the canvas translation,
 * and run pops one clip and translates back to that origin, doing nothing when the request has no
 * view.
 */
package app.serial;

/**
 * Release the clip
 */
public class OffsetRestore implements Runnable {
    final Request owner;
    int savedX, savedY;

    /**
     * @param own message
     */
    public OffsetRestore(final Request own) {
        owner = own;
        if (own.view != null) {
            savedX = own.view.canvas.getTranslateX();
            savedY = own.view.canvas.getTranslateY();
        }
    }

    public void run() {
        if (owner.view != null) {
            owner.view.canvas.popClip();
            owner.view.canvas.translate(-owner.view.canvas.getTranslateX() + savedX,
                -owner.view.canvas.getTranslateY() + savedY);
        }
    }
}
