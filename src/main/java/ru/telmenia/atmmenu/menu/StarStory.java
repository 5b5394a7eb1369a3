/*
 * Describes a hero lying on the ground, as a function of time. player builds a pose whose head and
 * hand motions are smooth pulses from Script.envelope, while the mage stays hidden.
 */
package ru.telmenia.atmmenu.menu;

public final class StarStory {

    private StarStory() {
    }

    /** Длительность цикла, секунд. */
    public static final double LOOP = 38.6;

    public static final double START = 0.6;

    public static final double[] SPARK_BURSTS = {3.0, 9.5, 14.2, 21.0, 27.5, 33.8};

    public static final double[] ENGINE_COUGHS = {6.0, 18.5, 30.0};

    /**
     * Игрок лежит на месте, лицом на восток, водит головой, временами
     * поднимает взгляд и протягивает руку.
     */
    public static Script.Pose player(double t) {
        Script.Pose p = new Script.Pose();
        p.x = AtmWorld.HERO_X;
        p.z = AtmWorld.HERO_Z;
        p.y = AtmWorld.HERO_Y;
        p.yaw = -90;
        p.lie = 1;
        // Two sines give a slow, drifting look within about 34 degrees either side.
        p.headYaw = (float) (28 * Math.sin(t * 0.7) + 6 * Math.sin(t * 2.3));
        // A negative pitch raises the gaze. It reaches 32 degrees 0.8 s after 11.5 s, holds until
        // 14.5 s, and a second rise of 24 degrees comes around 26 s.
        p.headPitch = -32 * Script.envelope(t, 11.5, 14.5, 0.8, 1.6)
                - 24 * Script.envelope(t, 26.0, 28.4, 0.7, 1.4);
        p.give = 0.55f * Script.envelope(t, 7.0, 9.2, 0.7, 0.9)
                + 0.35f * Script.envelope(t, 31.0, 32.6, 0.5, 0.8);
        p.armSwing = 0.25f * Script.envelope(t, 19.6, 20.4, 0.15, 0.3);
        return p;
    }

    /** Мага в этой сцене нет: он всегда невидим. */
    public static Script.Pose mage(double t) {
        Script.Pose p = new Script.Pose();
        p.visible = 0;
        return p;
    }
    /**
     * Swings between 0.5 and 1.0.
     */
    public static float dizzy(double t) {
        return 0.75f + 0.25f * (float) Math.sin(t * 1.3);
    }
}
