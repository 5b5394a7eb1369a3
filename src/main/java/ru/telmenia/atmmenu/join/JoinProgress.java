/*
 * Times a server join through ordered stages and keeps resource counters that other code
 * increments through the volatile fields. begin must be called first: it resets all state and
 * loads the stage durations last recorded for that server, which serve as expectations. status and
 * advance only ever move the stage forward. tick runs every client tick: it finishes a join once
 * gameplay is showing and then saves the measured durations, or it drops a join that failed.
 * seconds, fraction and remaining turn the timestamps and expectations into display values.
 */
package ru.telmenia.atmmenu.join;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks connect-screen progress: the protocol stage, where the time goes,
 * and the resource counters. The durations of every stage are remembered per
 * server and drive an estimated progress bar next time.
 */
public final class JoinProgress {
    private static final Logger LOGGER = LogManager.getLogger("ATM10 Menu");
    private static final Path HISTORY = FMLPaths.CONFIGDIR.get().resolve("atmmenu-join.properties");

    /** Join stages in protocol order, with a rough first-join estimate in seconds. */
    public enum Stage {
        CONNECT("connect", 1), LOGIN("login", 2), CONFIG("config", 10), REGISTRIES("registries", 4),
        /**
         * The first-join guesses add up to 42 s, which is the total the bar uses when no history
         * exists.
         */
        WORLD("world", 3), RECIPES("recipes", 12), TERRAIN("terrain", 10), DONE("done", 0);
        public final String key;

        final double guess;

        Stage(String key, double guess) {
            this.key = key;
            this.guess = guess;
        }
    }

    /**
     * DONE has ordinal 7, so seven stages are timed. started has one extra slot, so started[i + 1]
     * is where stage i ends.
     */
    private static final int STAGES = Stage.DONE.ordinal();

    private static boolean active;
    private static String server = "";
    private static String name = "";
    private static Stage stage = Stage.CONNECT;
    private static final long[] started = new long[STAGES + 1];
    private static final double[] expected = new double[STAGES];
    private static boolean measured;
    private static long beganAt;

    public static volatile long bytes;
    public static volatile int registryEntries;
    public static volatile int tagPackets;
    public static volatile int payloads;
    public static volatile int recipes;
    public static volatile int chunks;

    private JoinProgress() {}

    public static synchronized void begin(String serverIp, String title) {
        active = true;
        // The trimmed, lowercased address becomes the prefix of the history keys. A null address
        // gives an empty prefix.
        server = serverIp == null ? "" : serverIp.trim().toLowerCase();
        name = title != null && !title.isEmpty() ? title : server;
        stage = Stage.CONNECT;
        beganAt = System.nanoTime();
        Arrays.fill(started, 0L);
        started[0] = beganAt;
        bytes = 0;
        registryEntries = 0;
        tagPackets = 0;
        payloads = 0;
        recipes = 0;
        chunks = 0;
        loadExpected();
    }

    public static boolean active() {
        return active;
    }

    public static Stage stage() {
        return stage;
    }

    public static String serverName() {
        return name;
    }

    public static boolean measured() {
        return measured;
    }

    public static synchronized void advance(Stage next) {
        if (!active || next.ordinal() <= stage.ordinal()) {
            return;
        }
        long now = System.nanoTime();
        // Skipped stages all get the same start time, so they count as 0 s. For example, going
        // from CONNECT to CONFIG sets started[1] and started[2] to the same instant.
        for (int i = stage.ordinal() + 1; i <= next.ordinal(); i++) {
            started[i] = now;
        }
        stage = next;
    }

    /** Maps a connect-screen status (authorizing/encrypting/joining) to a stage. */
    public static void status(Component status) {
        // Non-translatable statuses and unknown keys are ignored. A status that repeats is
        // harmless because advance refuses to move backward.
        if (status == null || !(status.getContents() instanceof TranslatableContents c)) {
            return;
        }
        switch (c.getKey()) {
            case "connect.authorizing", "connect.encrypting" -> advance(Stage.LOGIN);
            case "connect.joining" -> advance(Stage.CONFIG);
            default -> {
            }
        }
    }

    public static double seconds(Stage s) {
        int i = s.ordinal();
        // A stage that has not started, or that lies beyond the current one, counts as 0. A
        // finished stage ends where the next one begins, and the current stage runs until now.
        if (started[i] == 0 || i > stage.ordinal()) {
            return 0;
        }
        long end = i < stage.ordinal() ? started[i + 1] : System.nanoTime();
        return (end - started[i]) / 1e9;
    }

    public static double elapsed() {
        return active ? (System.nanoTime() - beganAt) / 1e9 : 0;
    }

    public static double expected(Stage s) {
        return s.ordinal() < STAGES ? expected[s.ordinal()] : 0;
    }

    /** Estimated overall progress: finished stages plus an asymptotic creep. */
    public static double fraction() {
        // For example, on a first join after 10 s in CONFIG: (1 + 2 + 10·(1 − e^−1.6)·0.98) / 42 ≈
        // 10.8 / 42 ≈ 0.26. At DONE every stage counts as passed, so the result is 1.
        double total = 0;
        double passed = 0;
        for (int i = 0; i < STAGES; i++) {
            total += expected[i];
            if (i < stage.ordinal()) {
                passed += expected[i];
            } else if (i == stage.ordinal()) {
                double e = Math.max(0.2, expected[i]);
                // The current stage creeps toward its estimate but never reaches it: at t = e it
                // contributes about 0.78 of its estimate. The 0.2 s floor slows the creep of tiny
                // estimates, so they don't jump to full at once.
                passed += expected[i] * (1 - Math.exp(-1.6 * seconds(Stage.values()[i]) / e)) * 0.98;
            }
        }
        // If every expectation were 0, the total would be 0 and the result is 0, which avoids
        // dividing by zero.
        return total <= 0 ? 0 : Math.min(1, passed / total);
    }

    /** Remaining seconds by the expected durations, or -1 when the current stage overruns its estimate. */
    public static double remaining() {
        // The sum starts at the current stage, so finished stages are never counted.
        double left = 0;
        for (int i = stage.ordinal(); i < STAGES; i++) {
            left += expected[i];
        }
        if (seconds(stage) - expected(stage) > 2.0) {
            return -1; // current stage clearly exceeds the norm, an honest ETA is impossible
        }
        // Time spent is capped at the stage's estimate. For example, in CONFIG the remaining
        // estimates total 39 s: after 4 s this returns 35, and after 11.5 s it returns 29. After
        // 12.5 s the overrun exceeds 2 s, so it returns −1.
        return left - Math.min(expected(stage), seconds(stage));
    }

    /** Finishes the join once the world is playable, or drops it when the connection fails. */
    public static synchronized void tick(Minecraft mc) {
        if (!active) {
            return;
        }
        boolean vanillaWaiting = mc.screen instanceof ConnectScreen || mc.screen instanceof ReceivingLevelScreen;
        // Gameplay that appears before the WORLD stage does not end the join. The tracker keeps
        // waiting until the stage reaches WORLD.
        if (mc.level != null && mc.player != null && !vanillaWaiting) {
            // Gameplay is active: the join is complete.
            if (stage.ordinal() >= Stage.WORLD.ordinal()) {
                // DONE must be reached first so that started[STAGES] is set. finish uses it as the
                // end of TERRAIN and of the whole join.
                advance(Stage.DONE);
                finish();
            }
        } else if (mc.level == null && !(mc.screen instanceof ConnectScreen) && mc.getConnection() == null
                && stage != Stage.CONNECT) {
            active = false; // the connection dropped
        } else if (mc.level == null && !(mc.screen instanceof ConnectScreen) && stage == Stage.CONNECT
                && elapsed() > 2.0) {
            active = false; // the connect screen is gone without a connection
        }
    }

    private static void finish() {
        active = false;
        StringBuilder summary = new StringBuilder();
        // The history file is read again, so only this server's keys are overwritten and the
        // entries of other servers are kept.
        Properties props = read();
        for (int i = 0; i < STAGES; i++) {
            Stage s = Stage.values()[i];
            double sec = (started[i + 1] - started[i]) / 1e9;
            // Keys look like "<server>.config" and values carry two decimals, for example "10.53".
            props.setProperty(server + "." + s.key, String.format(Locale.ROOT, "%.2f", sec));
            summary.append(s.key).append(' ').append(String.format(Locale.ROOT, "%.1f", sec)).append(" s, ");
        }
        LOGGER.info("Joined {} in {} s: {}received {} MB, registry entries {}, tag packets {}, payloads {}, "
                        + "recipes {}, chunks {}",
                server, String.format(Locale.ROOT, "%.1f", (started[STAGES] - beganAt) / 1e9), summary,
                String.format(Locale.ROOT, "%.1f", bytes / 1_048_576.0), registryEntries, tagPackets, payloads,
                recipes, chunks);
        try (Writer writer = Files.newBufferedWriter(HISTORY)) {
            props.store(writer, "ATM10 menu: stage durations of the last join per server, seconds");
        } catch (IOException e) {
            LOGGER.warn("Failed to write {}", HISTORY, e);
        }
    }

    private static void loadExpected() {
        Properties props = read();
        // measured becomes true if at least one stage has a stored value that can be parsed.
        // Values that cannot be parsed keep the guess.
        measured = false;
        for (int i = 0; i < STAGES; i++) {
            Stage s = Stage.values()[i];
            String value = props.getProperty(server + "." + s.key);
            expected[i] = s.guess;
            if (value != null) {
                try {
                    // The 0.1 s floor means a stored 0 still counts toward the bar's total.
                    expected[i] = Math.max(0.1, Double.parseDouble(value));
                    measured = true;
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    private static Properties read() {
        Properties props = new Properties();
        // A missing file gives empty properties. A read error is logged and the method returns
        // whatever was loaded before the error.
        if (Files.exists(HISTORY)) {
            try (Reader reader = Files.newBufferedReader(HISTORY)) {
                props.load(reader);
            } catch (IOException e) {
                LOGGER.warn("Failed to read {}", HISTORY, e);
            }
        }
        return props;
    }
}
