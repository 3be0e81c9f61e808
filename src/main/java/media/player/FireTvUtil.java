/*
 * Decides once, at class load, whether the device's manufacturer and model match the fixed strings
 * below.
 */
package media.player;

import androidx.media3.common.util.Util;
import androidx.media3.decoder.CryptoConfig;

public abstract class FireTvUtil implements CryptoConfig {

    public static final boolean IS_FIRE_TV;

    static {
        boolean isFireTv = false;
        // equals is called on the literals, so a null manufacturer or model simply yields false.
        if ("Amazon".equals(Util.MANUFACTURER)) {
            String model = Util.MODEL;
            if ("AFTM".equals(model) || "AFTB".equals(model)) {
                isFireTv = true;
            }
        }

        IS_FIRE_TV = isFireTv;
    }
}
