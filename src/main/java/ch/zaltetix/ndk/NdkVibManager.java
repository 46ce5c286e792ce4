/*
 * Vibrates the device through the system Vibrator; init must run before vibe.
 */
package ch.zaltetix.ndk;

import android.content.Context;
import android.os.Vibrator;

public final class NdkVibManager {
    private final static int VIBE_TIME = 100;
    private static Vibrator f_vib;

    public static void init(Context _context) {
        f_vib = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibe(int _time) {
        // The argument counts 100 ms units, e.g. 3 vibrates for 300 ms.
        f_vib.vibrate(_time * VIBE_TIME);
    }
}
