/*
 * Reads the app's own version code from the package manager and saves it to private shared
 * preferences.
 */
package stuffs.gcmutils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersionUtils {
        public static int getVersionCode(Context context) {
            final PackageManager pm = context.getPackageManager();
            // Falls back to 1 when the package lookup throws NameNotFoundException.
            int version = 1;
            try {
                version = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            }
            catch (PackageManager.NameNotFoundException e) {
            }
            return version;
        }

        public static void saveVersionCode(Context context){

            // commit() writes synchronously, which suits its caller: GcmKeyFetcher calls it from a
            // background thread after registering.
            context.getSharedPreferences("application_version", Context.MODE_PRIVATE).edit().putInt("application_version_code",getVersionCode(context)).commit();
        }
}
