/*
 * selectSize scans the keys once. It returns an exact match at once and otherwise keeps the
 * closest size with an equal ratio. Example: for 320x50 with keys 640x100, 300x250 and 480x75,
 * both 640x100 and 480x75 match the ratio. 480x75 wins, since it is 160 from 320 in width against
 * 320.
 */
package ads;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

/**
 * Chooses which of an ad's image sizes to show for the size asked for.
 */
public final class SizeSelector {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Keys are "WxH" (e.g. "320x50"); others are skipped. Gives the requested size when it is
         * available, else the available size of the same aspect ratio nearest in width, else null.
         */
        public final Pair<Integer, Integer> selectSize(Pair<Integer, Integer> requested, List<String> available) {
            int width = requested.getFirst();
            int height = requested.getSecond();
            Pair<Integer, Integer> selected = null;
            for (String key : available) {
                // A key without an x fails on parts[1], and a non-number fails to parse; both are
                // skipped.
                String[] parts = key.split("x");
                int w;
                int h;
                try {
                    w = Integer.parseInt(parts[0]);
                    h = Integer.parseInt(parts[1]);
                } catch (RuntimeException e) {
                    continue;
                }
                // The caller looks the image up again by width + "x" + height.
                if (!key.equals(w + "x" + h)) {
                    continue;
                }
                if (w == width && h == height) {
                    return new Pair<>(w, h);
                }
                // Ratios are compared by cross-multiplying in long, without division or overflow;
                // a tie keeps the earlier key.
                if ((long) w * height == (long) h * width && (selected == null
                        || Math.abs(w - width) < Math.abs(selected.getFirst() - width))) {
                    selected = new Pair<>(w, h);
                }
            }
            return selected;
        }
    }
}
