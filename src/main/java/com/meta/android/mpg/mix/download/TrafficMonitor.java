package com.meta.android.mpg.mix.download;

import java.util.EnumMap;
import java.util.Map;

/**
 * A download's progress sources: each reports a share (0..1) or a count of bytes. The estimate, on
 * a 0 to 100000 scale, follows the real source's share only; the others are recorded but don't
 * move it.
 */
class TrafficMonitor {

    enum SourceType {
        INIT, FAKE, REAL, EXT
    }

    private final Map<SourceType, Double> ratios = new EnumMap<>(SourceType.class);
    private final Map<SourceType, Long> bytes = new EnumMap<>(SourceType.class);

    synchronized void setRatio(SourceType type, double ratio) {
        ratios.put(type, ratio);
    }

    synchronized void addBytes(SourceType type, long count) {
        Long sum = bytes.get(type);
        // A type not seen yet starts from 0.
        bytes.put(type, (sum == null ? 0 : sum) + count);
    }

    synchronized long estimate() {
        Double real = ratios.get(SourceType.REAL);
        // No real share yet reads as 0. So does NaN, which Math.min and Math.max would pass
        // through.
        if (real == null || real.isNaN()) {
            return 0;
        }
        // Clamped to 0..1 and then scaled: 0.25 gives 25000, 1.3 gives 100000 and -0.2 gives 0.
        return (long) (Math.max(0, Math.min(1, real)) * 100000);
    }
}
