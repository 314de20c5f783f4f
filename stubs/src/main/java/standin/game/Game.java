// Stand-in for Minecraft's client main loop: runs the mod's entrypoints, then 20 ticks and about 60 frames
// a second (chat HUD, HUD callbacks, current screen), and the player's actions read from standard input.
package standin.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_7157;
import net.minecraft.class_9779;
import su.plo.voice.api.client.StandinMicrophone;

public final class Game {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final long TICK_NANOS = 50_000_000L;
    private static final long FRAME_NANOS = 16_666_667L;

    private final class_310 client = new class_310();
    private final Server server = new Server(client);
    private final Map<String, List<String>> entrypoints;
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final BlockingQueue<String> actions = new LinkedBlockingQueue<>();
    private final class_9779 tickCounter = new class_9779();
    private class_332 lastFrame;
    private double mouseX, mouseY;
    private int heldButton = -1;
    private long waitUntil;
    private boolean running = true;

    private Game(Map<String, List<String>> entrypoints) {
        this.entrypoints = entrypoints;
    }

    public static void run(String modId, Map<String, List<String>> entrypoints, boolean datagen) throws Exception {
        Game game = new Game(entrypoints);
        if (datagen) {
            game.generateData(modId);
        } else {
            game.start();
            game.loop();
        }
        System.out.flush();
        System.exit(0);
    }

    private <T> T create(String className, Class<T> type) throws ReflectiveOperationException {
        return type.cast(Class.forName(className, true, Thread.currentThread().getContextClassLoader())
                .getDeclaredConstructor().newInstance());
    }

    private void generateData(String modId) throws ReflectiveOperationException {
        FabricDataGenerator generator = new FabricDataGenerator(modId);
        for (String name : entrypoints.getOrDefault("fabric-datagen", List.of())) {
            LOGGER.info("Running data generator {}", name);
            create(name, DataGeneratorEntrypoint.class).onInitializeDataGenerator(generator);
        }
        for (FabricDataGenerator.Pack pack : generator.getPacks()) {
            System.out.println("Data generation: pack " + pack.getName() + " with " + pack.getProviders().size()
                    + " providers" + (pack.getProviders().isEmpty() ? ", nothing written" : ""));
        }
        System.out.println("Data generation done: " + generator.getPacks().size() + " pack(s)");
    }

    private void start() throws ReflectiveOperationException {
        for (String name : entrypoints.getOrDefault("main", List.of())) create(name, ModInitializer.class).onInitialize();
        for (String name : entrypoints.getOrDefault("client", List.of())) create(name, ClientModInitializer.class).onInitializeClient();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157());
        client.setChatSender(this::sendChat);

        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    int comment = line.indexOf('#');
                    line = (comment >= 0 ? line.substring(0, comment) : line).strip();
                    if (!line.isEmpty()) actions.add(line);
                }
            } catch (IOException e) {
                LOGGER.error("Cannot read actions", e);
            }
            actions.add("quit");
        }, "Actions");
        reader.setDaemon(true);
        reader.start();
        LOGGER.info("Client started");
    }

    private void sendChat(String line) {
        if (line.startsWith("/")) {
            FabricClientCommandSource source = () -> client;
            try {
                commands.execute(line.substring(1), source);
            } catch (CommandSyntaxException e) {
                LOGGER.warn("Command failed: {}", e.getMessage());
                client.getChatHud().method_1812(class_2561.method_43470(e.getMessage()));
            }
        } else if (client.method_1562() != null) {
            server.chat(line);
        } else {
            LOGGER.warn("Not connected: chat line dropped");
        }
    }

    private void loop() throws Exception {
        long nextTick = System.nanoTime();
        long nextFrame = nextTick;
        while (running) {
            long now = System.nanoTime();
            if (now >= nextTick) {
                client.runTasks();
                client.tick();
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                nextTick += TICK_NANOS;
            }
            if (now >= nextFrame) {
                client.runTasks();
                render();
                nextFrame += FRAME_NANOS;
                if (now >= waitUntil) {
                    String action = actions.poll();
                    if (action != null) perform(action);
                }
            }
            long sleep = Math.min(nextTick, nextFrame) - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
        }
    }

    private void render() {
        class_332 context = new class_332(new java.awt.image.BufferedImage(640, 360, java.awt.image.BufferedImage.TYPE_INT_ARGB));
        context.method_25294(0, 0, 640, 360, 0xFF3C5A78);
        int mx = (int) mouseX, my = (int) mouseY;
        client.getChatHud().method_1805(context, client.getTicks(), mx, my, client.field_1755 instanceof class_408);
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        // Screens always get a frame delta of 0 here, where Minecraft passes the partial tick
        // progress of the current frame.
        if (client.field_1755 != null) client.field_1755.method_25394(context, mx, my, 0f);
        lastFrame = context;
    }

    private void perform(String action) throws Exception {
        System.out.println("> " + action);
        String[] a = action.split(" ");
        switch (a[0]) {
            case "wait" -> waitUntil = System.nanoTime() + Long.parseLong(a[1]) * 1_000_000L;
            case "join" -> server.join(a[1], List.of(a).subList(2, a.length));
            case "disconnect" -> server.disconnect();
            case "key" -> key(Integer.parseInt(a[1]));
            case "type" -> {
                for (char c : action.substring(5).toCharArray()) {
                    if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
                }
            }
            case "move" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                double dx = x - mouseX, dy = y - mouseY;
                mouseX = x;
                mouseY = y;
                if (heldButton >= 0 && client.field_1755 != null) client.field_1755.method_25403(x, y, heldButton, dx, dy);
            }
            case "press" -> press(a, true);
            case "release" -> press(a, false);
            case "click" -> {
                press(a, true);
                press(a, false);
            }
            case "scroll" -> {
                mouseX = Double.parseDouble(a[1]);
                mouseY = Double.parseDouble(a[2]);
                if (client.field_1755 != null) client.field_1755.method_25401(mouseX, mouseY, 0, Double.parseDouble(a[3]));
            }
            case "mic" -> StandinMicrophone.capture(Path.of(action.substring(4)));
            case "voice" -> server.voice(a[1], a[2].charAt(0), Path.of(a[3]));
            case "modmenu" -> {
                for (String name : entrypoints.getOrDefault("modmenu", List.of())) {
                    client.method_1507(create(name, ModMenuApi.class).getModConfigScreenFactory().create(client.field_1755));
                }
            }
            case "screen" -> {
                for (class_332.DrawnText t : lastFrame.getTexts()) {
                    System.out.printf("text %d %d %08X %s%n", t.x(), t.y(), t.color(), t.text());
                }
                System.out.println("screen: " + lastFrame.getTexts().size() + " texts, screen "
                        + (client.field_1755 == null ? "none" : client.field_1755.getClass().getSimpleName()));
            }
            case "screenshot" -> ImageIO.write(lastFrame.getImage(), "png", Path.of(a[1]).toFile());
            case "quit" -> running = false;
            default -> LOGGER.error("Unknown action: {}", action);
        }
    }

    private void key(int code) {
        if (client.field_1755 != null) {
            client.field_1755.method_25404(code, 0, 0);
            return;
        }
        // T and slash are fixed key codes here; in Minecraft they come from the chat and command
        // key bindings, which the player can rebind.
        if (code == 84) client.method_1507(new class_408(""));
        else if (code == 47) client.method_1507(new class_408("/"));
        for (class_304 binding : KeyBindingHelper.getBindings()) {
            if (binding.getCode() == code) binding.press();
        }
    }

    private void press(String[] a, boolean down) {
        mouseX = Double.parseDouble(a[1]);
        mouseY = Double.parseDouble(a[2]);
        int button = a.length > 3 ? Integer.parseInt(a[3]) : 0;
        GLFW.setMouseButton(button, down);
        heldButton = down ? button : -1;
        if (client.field_1755 == null) return;
        if (down) client.field_1755.method_25402(mouseX, mouseY, button);
        else client.field_1755.method_25406(mouseX, mouseY, button);
    }
}
