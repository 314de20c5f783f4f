// Stand-in for Fabric Loader's launcher (Knot): reads fabric.mod.json from the class path, sets up the
// real Mixin library with this stand-in's service, loads the game classes through Mixin's transformer,
// and runs the client (or, with -Dfabric-api.datagen, the data generators).
package standin.launch;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        ClassLoader parent = Launcher.class.getClassLoader();

        JsonObject modJson;
        // Reads only the first fabric.mod.json the class path gives, so a single mod is set up,
        // where Fabric Loader gathers every mod it finds.
        try (InputStream in = parent.getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("No fabric.mod.json on the class path");
            modJson = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        GameClassLoader gameLoader = new GameClassLoader(parent);
        StandinMixinService.gameLoader = gameLoader;
        Thread.currentThread().setContextClassLoader(gameLoader);

        MixinBootstrap.init();
        if (modJson.has("mixins")) {
            for (JsonElement config : modJson.getAsJsonArray("mixins")) {
                // The environment of an object entry is ignored, so every config is applied.
                // Fabric Loader skips configs meant for the other side.
                Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
            }
        }
        // Mixin applies its configs once the environment reaches DEFAULT, before the first game class loads.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (modJson.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : modJson.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                for (JsonElement c : e.getValue().getAsJsonArray()) {
                    classes.add(c.isJsonObject() ? c.getAsJsonObject().get("value").getAsString() : c.getAsString());
                }
                entrypoints.put(e.getKey(), classes);
            }
        }

        Class<?> game = Class.forName("standin.game.Game", true, gameLoader);
        game.getMethod("run", String.class, Map.class, boolean.class)
                .invoke(null, modJson.get("id").getAsString(), entrypoints, System.getProperty("fabric-api.datagen") != null);
    }
}
