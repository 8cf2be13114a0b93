/*
 * Reads the whole content behind the URI returned by an image-pick activity into a byte array,
 * which callers fetch with getData after onResult has run. The array stays null until a read
 * succeeds and is set back to null if opening or reading fails.
 */
package android.ident;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.InputStream;

public class GalleryImageLoader implements ResultListener {

    private Activity activity;
    private byte[] data = null;

    public GalleryImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void onResult(int resultCode, Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            InputStream in = null;
            try {
                in = activity.getContentResolver().openInputStream(uri);
                // available() is only a starting size. The loop grows the buffer by 8192 bytes
                // whenever it fills, then trims it to the byte count at end of stream. For
                // example, with available 0 a zero-length read returns 0, pos equals length 0, and
                // the buffer grows to 8192.
                this.data = new byte[in.available()];

                int pos = 0;
                while (true) {
                    int read = in.read(this.data, pos, this.data.length - pos);
                    if (read == -1) {
                        this.data = java.util.Arrays.copyOf(this.data, pos);
                        break;
                    }
                    pos += read;
                    if (this.data.length == pos) {
                        this.data = java.util.Arrays.copyOf(this.data, pos + 8192);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                this.data = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public byte[] getData() {
        return data;
    }

}
