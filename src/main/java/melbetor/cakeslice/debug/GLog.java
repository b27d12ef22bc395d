/*
 * Sends debug messages to the Android log under the tag "csl".
 */
package melbetor.cakeslice.debug;

import android.util.Log;

public class GLog {
    public static void d(final String s) {
        Log.d("csl", s);
    }
}
