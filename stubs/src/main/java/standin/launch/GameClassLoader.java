// Stand-in for Fabric Loader's Knot class loader: game classes (Minecraft, Fabric API, Brigadier, Mod Menu,
// Plasmo Voice, GLFW stand-ins and the mod) are defined here after passing through Mixin's transformer;
// everything else comes from the parent.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class GameClassLoader extends ClassLoader {
    private static final String[] GAME_PACKAGES = {"net.minecraft.", "net.fabricmc.fabric.", "com.mojang.",
            "com.terraformersmc.", "su.plo.", "org.lwjgl.", "net.ixneno.", "standin.game."};

    static {
        registerAsParallelCapable();
    }

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    static boolean isGameClass(String name) {
        for (String p : GAME_PACKAGES) {
            if (name.startsWith(p)) return true;
        }
        return false;
    }

    boolean isLoaded(String name) { return loaded.contains(name); }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Classes outside these packages come unchanged from the parent; Knot passes every game
        // and mod class through Mixin, whatever its package.
        if (!isGameClass(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = StandinMixinService.transform(name, readClass(getParent(), name));
                c = defineClass(name, bytes, 0, bytes.length);
                loaded.add(name);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    static byte[] readClass(ClassLoader loader, String name) throws ClassNotFoundException {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
