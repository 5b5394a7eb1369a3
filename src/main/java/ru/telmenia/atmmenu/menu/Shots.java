/*
 * Gives the camera for the looping background flight at any time in seconds. Four shots play end
 * to end, and each overlaps the next by FADE seconds. at wraps the time by loop, finds the current
 * shot and builds its camera through cam and lookAt. During an overlap it also returns the
 * previous shot's camera and a blend weight.
 */
package ru.telmenia.atmmenu.menu;

/** Планы камеры фонового ролика. */
final class Shots {

    private Shots() {
    }

    /** Длительность перехода между планами, секунд. */
    static final double FADE = 1.6;
    /** Положение и направление камеры. */
    record Cam(double x, double y, double z, float yaw, float pitch, float fov) {
    }

    /**
     * previous is null and previousAlpha is zero outside a transition. t is the wrapped loop time.
     */
    record Frame(Cam cam, Cam previous, float previousAlpha, double t) {
    }

    private record Shot(double time, float fov, double[] from, double[] to,
                        double[] lookFrom, double[] lookTo) {
    }

    /**
     * The shot times sum to 45.0 s, so after four overlaps of 1.6 s, loop() returns 38.6.
     */
    private static final Shot[] SHOTS = {
            new Shot(11.0, 60, v(31, 10.5, 29), v(27, 9, 31.5),
                    v(13, 2, 12), v(12, 2.2, 11.5)),
            new Shot(11.0, 58, v(33, 7, 16.5), v(26.5, 5.6, 15),
                    v(15, 2, 11.5), v(12.5, 2.4, 11.5)),
            new Shot(10.6, 52, v(13.8, 4.6, 22.2), v(12.6, 4, 21),
                    v(11.6, 1.2, 17.2), v(11.2, 1.1, 17.2)),
            new Shot(12.4, 62, v(17, 4, 21.5), v(36, 17, 36),
                    v(13.5, 1.5, 13.5), v(16.5, -1, 12.5))
    };

    static double loop() {
        double total = 0;
        for (Shot s : SHOTS) {
            total += s.time - FADE;
        }
        return total;
    }

    static Frame at(double t, boolean mainMenu) {
        t %= loop();
        double acc = 0;
        for (int i = 0; i < SHOTS.length; i++) {
            Shot s = SHOTS[i];
            double len = s.time - FADE;
            // The last-shot check catches a t that rounding leaves at or past the summed lengths.
            if (t < acc + len || i == SHOTS.length - 1) {
                double into = t - acc;
                Cam cam = cam(s, into);
                if (into < FADE && (i > 0 || !mainMenu)) {
                    // Начало плана смешивается с концом предыдущего; в главном меню первый план идёт без смешивания.
                    Shot prev = SHOTS[(i + SHOTS.length - 1) % SHOTS.length];
                    // The previous shot keeps running through its final FADE seconds, which its
                    // len left out. For example, t = 10 selects shot 1 with into 0.6, shows shot 0
                    // at 10.0, and gives k 0.375 and a previous weight of about 0.68.
                    double prevTime = prev.time - FADE + into;
                    float k = (float) (into / FADE);
                    return new Frame(cam, cam(prev, prevTime), 1 - k * k * (3 - 2 * k), t);
                }
                return new Frame(cam, null, 0, t);
            }
            acc += len;
        }
        throw new IllegalStateException();
    }

    /** Камера внутри плана: почти равномерный пролёт с лёгким сглаживанием. */
    private static Cam cam(Shot s, double into) {
        // into spans 0 to len while the shot is current, and len to time while it plays as the
        // previous shot, so k covers the whole path.
        double k = Math.max(0, Math.min(1, into / s.time));
        k = 0.85 * k + 0.15 * (k * k * (3 - 2 * k));
        return lookAt(
                lerp(s.from[0], s.to[0], k), lerp(s.from[1], s.to[1], k), lerp(s.from[2], s.to[2], k),
                lerp(s.lookFrom[0], s.lookTo[0], k), lerp(s.lookFrom[1], s.lookTo[1], k),
                lerp(s.lookFrom[2], s.lookTo[2], k),
                s.fov
        );
    }

    /** Курс и тангаж считаются по направлению на точку взгляда. */
    static Cam lookAt(double x, double y, double z, double lx, double ly, double lz, float fov) {
        double dx = lx - x;
        double dy = ly - y;
        double dz = lz - z;
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Yaw 0 faces +z and 90 faces -x, matching Script's SOUTH and WEST, and a positive pitch
        // looks down. d is a divisor, so the look point must differ from the camera position.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(Math.asin(-dy / d));
        return new Cam(x, y, z, yaw, pitch, fov);
    }

    private static double[] v(double x, double y, double z) {
        return new double[]{x, y, z};
    }

    private static double lerp(double a, double b, double k) {
        return a + (b - a) * k;
    }
}
