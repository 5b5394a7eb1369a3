package ru.telmenia.atmmenu.menu;

/**
 * Поза актёра в произвольный момент сцены. Всё здесь считается как чистая
 * функция времени, поэтому кадр можно пересчитать с любого момента.
 */
public final class Script {

    /** Что актёр держит в руках. */
    public enum Held { NONE, RAW_ORE, INGOT, BOOK, WAND, WRENCH }

    /**
     * Полная поза актёра.
     */
    public static final class Pose {
        /** Положение в мире, блоков. */
        public double x, y, z;
        /** Курс по миру, градусы. Юг ноль, запад 90. */
        public float yaw;
        /** Фаза ходьбы, радианы. */
        public float walkPhase;
        /** Сила походки, от 0 до 1. */
        public float walkAmount;
        /** Взмах руки. */
        public float armSwing;
        /** Заклинание: рука идёт вверх. */
        public float cast;
        /** Рука протянута. */
        public float give;
        /** Голова опущена в книгу. */
        public float read;
        /** Наклон и поворот головы без тела. */
        public float headPitch, headYaw;
        public float fly;
        /** Видимость актёра, от 0 до 1. */
        public float visible = 1f;
        /** Насколько актёр лежит. */
        public float lie;
        /** Что в руках. */
        public Held held = Held.NONE;
    }

    private Script() {
    }

    /** Стоит на месте, лицом в заданную сторону. */
    public static void stand(Pose p, double[] at, float yaw) {
        // The array holds x then z, as built by at(); y is left unchanged.
        p.x = at[0];
        p.z = at[1];
        p.yaw = yaw;
    }

    /**
     * Идёт вдоль ломаной линии за отрезок времени от t0 до t1, поворачиваясь
     * из yawIn на старте и в yawOut на финише.
     */
    public static void walk(Pose p, double t, double t0, double t1,
                            float yawIn, float yawOut, double[]... poly) {
        double total = 0;
        // poly needs at least one point, and an empty array throws here. A single point gives a
        // total of zero, and the actor stays on that point.
        double[] seg = new double[poly.length - 1];
        for (int i = 0; i < seg.length; i++) {
            seg[i] = Math.hypot(poly[i + 1][0] - poly[i][0], poly[i + 1][1] - poly[i][1]);
            total += seg[i];
        }
        // t1 must be greater than t0. With equal bounds the ratio is infinite, or NaN when t
        // equals t0. Outside the window, k clamps, so the actor waits at either end.
        double k = clamp((t - t0) / (t1 - t0), 0, 1);
        /* пройденная доля пути, слегка сглаженная на концах */
        double eased = 0.8 * k + 0.2 * smooth(k);
        double[] here = along(poly, seg, total * eased);
        // The heading is taken from a point 0.4 blocks ahead, capped at the path end. At the end,
        // ahead equals here, so yawOut is used.
        double[] ahead = along(poly, seg, Math.min(total, total * eased + 0.4));
        p.x = here[0];
        p.z = here[1];
        // atan2(-dx, dz) gives 0 for +z and 90 for -x, matching the Pose.yaw convention and SOUTH
        // and WEST.
        float face = (ahead[0] == here[0] && ahead[1] == here[1])
                ? yawOut
                : (float) Math.toDegrees(Math.atan2(-(ahead[0] - here[0]), ahead[1] - here[1]));
        /* на старте и на финише плавно доворачивается к заданному курсу */
        double into = t - t0, out = t1 - t;
        // Before t0, into is negative, so smooth returns 0 and the face is yawIn. On a walk
        // shorter than twice TURN_TIME, the start turn wins.
        if (into < TURN_TIME) {
            face = lerpAngle(yawIn, face, (float) smooth(into / TURN_TIME));
        } else if (out < TURN_TIME) {
            face = lerpAngle(yawOut, face, (float) smooth(out / TURN_TIME));
        }
        p.yaw = face;
        // The phase advances by pi/2 per STEP_LENGTH of distance along the path.
        double strides = total * eased / STEP_LENGTH;
        p.walkPhase = (float) (strides * Math.PI / 2);
        /* походка нарастает после старта и затихает перед остановкой */
        p.walkAmount = (float) Math.min(1, Math.min(k, 1 - k) / 0.1);
    }

    /** Время поворота на старте и на финише, секунд. */
    private static final float TURN_TIME = 0.35f;

    /** Длина шага, блоков. */
    private static final double STEP_LENGTH = 0.55;

    /** Точка на ломаной на расстоянии d от её начала. */
    private static double[] along(double[][] poly, double[] seg, double d) {
        for (int i = 0; i < seg.length; i++) {
            // The last segment takes any leftover distance, and f capped at 1 stops at its end. A
            // zero-length segment uses f of 1.
            if (d <= seg[i] || i == seg.length - 1) {
                double f = seg[i] == 0 ? 1 : Math.min(1, d / seg[i]);
                return new double[]{
                        poly[i][0] + (poly[i + 1][0] - poly[i][0]) * f,
                        poly[i][1] + (poly[i + 1][1] - poly[i][1]) * f
                };
            }
            d -= seg[i];
        }
        // This is reached only when seg is empty, which means a single point.
        return poly[poly.length - 1];
    }

    /** Нарастает за inS от t0, держится до t1, затем спадает за outS. */
    public static float envelope(double t, double t0, double t1, double inS, double outS) {
        // The envelope is 0 before t0 and after t1 plus outS. An inS of zero or less switches on
        // instantly.
        if (t < t0 || t > t1 + outS) {
            return 0;
        }
        double in = inS <= 0 ? 1 : smooth((t - t0) / inS);
        double out = t <= t1 ? 1 : 1 - smooth((t - t1) / outS);
        return (float) Math.min(in, out);
    }

    /** Периодическое движение руки от 0 до 1. */
    public static float work(double t, double hz) {
        // One full cycle lasts 2 / hz seconds, so hz of 1 swings once every 2 s.
        return (float) (0.5 + 0.5 * Math.sin(t * hz * Math.PI));
    }

    /** Подскок высотой lift длительностью len, начиная с from. */
    public static double hop(double t, double from, double len, double lift) {
        if (t < from || t >= from + len) {
            return 0;
        }
        // The hop peaks at lift halfway through and is 0 at both edges.
        return lift * Math.sin(Math.PI * (t - from) / len);
    }

    public static float lerpAngle(float a, float b, float k) {
        // diff is brought into the range -180 to 180 so the turn takes the short way. For a = 170
        // and b = -170, diff is 20, crossing 180.
        float diff = ((b - a) % 360f + 540f) % 360f - 180f;
        return a + diff * k;
    }

    /** Сглаженная ступенька на отрезке от 0 до 1. */
    public static double smooth(double t) {
        t = clamp(t, 0, 1);
        // This is a smoothstep with zero slope at 0 and 1, so 0.5 maps to 0.5.
        return t * t * (3 - 2 * t);
    }

    public static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    public static final float SOUTH = 0f, NORTH = 180f, WEST = 90f, EAST = -90f;
    public static double[] at(double x, double z) {
        return new double[]{x, z};
    }
}
