// Stand-in for the loader, part of the stand-in host under stubs/: finds the @Mod classes next to
// META-INF/neoforge.mods.toml (read with ASM, so no class is loaded before its mixins apply) and
// constructs each client mod with a mod bus and its container.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    /** Ids of the loaded mods, whose lang files the game reads. */
    public static final List<String> MOD_IDS = new ArrayList<>();

    private ModLoader() {}

    public static void loadMods() {
        try {
            for (URL url : java.util.Collections.list(
                    ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                for (String name : modClasses(url)) {
                    Class<?> type = Class.forName(name);
                    Mod mod = type.getAnnotation(Mod.class);
                    if (Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                        MOD_IDS.add(mod.value());
                        IEventBus modBus = BusBuilder.builder().build();
                        // This stub only calls a public constructor taking exactly (IEventBus,
                        // ModContainer), and throws if there is none; NeoForge also accepts mod
                        // constructors that take any combination of the event bus, container and
                        // Dist, or no arguments.
                        type.getConstructor(IEventBus.class, ModContainer.class)
                                .newInstance(modBus, new ModContainer(mod.value()));
                    }
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    private static List<String> modClasses(URL toml) throws IOException {
        String s = toml.toString();
        Path root;
        FileSystem jar = null;
        if (s.startsWith("jar:")) {
            jar = FileSystems.newFileSystem(Path.of(java.net.URI.create(s.substring(4, s.indexOf("!/")))));
            root = jar.getPath("/");
        } else {
            root = Path.of(java.net.URI.create(s)).getParent().getParent();
        }
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(file)) {
                    ClassReader reader = new ClassReader(in);
                    boolean[] mod = {false};
                    reader.accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            mod[0] |= MOD.equals(descriptor);
                            return null;
                        }
                    }, ClassReader.SKIP_CODE);
                    if (mod[0]) {
                        found.add(reader.getClassName().replace('/', '.'));
                    }
                }
            }
        } finally {
            if (jar != null) {
                jar.close();
            }
        }
        return found;
    }
}
