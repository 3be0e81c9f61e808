package media.player;

import playback.AudioChannelMapper;

public abstract class FireTvUtil implements config.MediaConfig {

    public static final boolean IS_FIRE_TV;

    static {
        boolean isFireTv = false;
        // Only the manufacturer "Amazon" together with the exact models AFTM or AFTB sets the
        // flag; it is computed once at class load.
        if ("Amazon".equals(AudioChannelMapper.MANUFACTURER)) {
            String model = AudioChannelMapper.MODEL;
            if ("AFTM".equals(model) || "AFTB".equals(model)) {
                isFireTv = true;
            }
        }

        IS_FIRE_TV = isFireTv;
    }
}
