// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code):
// reads the game's and every loaded mod's assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;

import net.neoforged.fml.ModLoader;

/**
 * Reads only en_us.json, for minecraft and then each id already in ModLoader.MOD_IDS, once on
 * first getInstance, with later files overriding earlier keys; the game follows the chosen
 * language and resource packs.
 */
public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    private Language() {
        List<String> namespaces = new ArrayList<>(ModLoader.MOD_IDS);
        namespaces.add(0, "minecraft");
        for (String namespace : namespaces) {
            try {
                for (URL url : Collections.list(Language.class.getClassLoader()
                        .getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
