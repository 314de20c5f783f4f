package net.ixneno;

import java.nio.file.Files;
import java.nio.file.Path;

import net.ixneno.client.AplasmovoicemessagesClient;
import net.minecraft.class_310;

/** The mod's client entrypoint run once in the test JVM, with its game folder in a temporary directory. */
final class InProcess {
    static final Path GAME_DIR;
    static final class_310 CLIENT;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("voicemessages");
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        // The property is set before class_310 is built and the entrypoint runs.
        System.setProperty("standin.gameDir", GAME_DIR.toString());
        CLIENT = new class_310();
        new AplasmovoicemessagesClient().onInitializeClient();
    }

    /**
     * Has no body. Calling it only triggers the static block, which runs once per JVM.
     */
    static void init() {}
}
