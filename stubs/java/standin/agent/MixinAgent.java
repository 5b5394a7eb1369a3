// Part of the stand-in host (the game loader's part: applies the mod's mixin config), not the real loader.
package standin.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/** Javaagent: applies the mixin config named by the agent argument to classes the system class loader loads. */
public final class MixinAgent implements ClassFileTransformer {
    private final IMixinTransformer transformer = ((StandinMixinService) MixinService.getService()).createTransformer();
    private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);
    private static Method defineClass;

    public static void premain(String config, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Mixin applies nothing before the DEFAULT phase; gotoPhase is package-private.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // Classes Mixin generates (a mixin's anonymous classes) are defined by the agent: open
        // ClassLoader.defineClass to it.
        inst.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
        defineClass.setAccessible(true);
        inst.addTransformer(new MixinAgent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        // Only the system class loader's classes, none of Mixin's or ASM's (JDK classes come from other loaders).
        if (loader != ClassLoader.getSystemClassLoader() || name == null || busy.get()
                || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/asm/")) {
            return null;
        }
        busy.set(true);
        try {
            byte[] out = transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.'), bytes);
            defineGenerated(loader, name, out);
            return out;
        } catch (Throwable t) {
            t.printStackTrace(); // the JVM would swallow it
            return null;
        } finally {
            busy.set(false);
        }
    }

    /** Defines the classes that the transformed class names under its own name and only Mixin can generate. */
    private void defineGenerated(ClassLoader loader, String owner, byte[] bytes) throws ReflectiveOperationException {
        Set<String> names = new HashSet<>();
        new ClassReader(bytes).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9) {}, new Remapper() {
            @Override
            public String map(String internalName) {
                names.add(internalName);
                return internalName;
            }
        }), 0);
        for (String name : names) {
            if (name.startsWith(owner + "$") && loader.getResource(name + ".class") == null) {
                byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.'));
                if (generated != null) {
                    defineClass.invoke(loader, name.replace('/', '.'), generated, 0, generated.length);
                }
            }
        }
    }
}
