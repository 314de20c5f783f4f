package net.ixneno;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.sound.Wav;

/** The client stand-in with the mod, started as the README does, driven by actions on its input. */
final class GameSession implements AutoCloseable {
    /**
     * Screen points as "x y", the form the click action takes.
     */
    static final String MIC = "627 332", REC_BAR = "500 331", PLAY = "468 315", DELETE = "624 315",
            GLOBAL = "470 328", LOCAL = "540 328", PRIVATE = "600 328", CHAT_LINE = "100 314";

    final Path dir;
    private final Process process;
    private final Writer in;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /** The class of the screen open at the last screen(), or "none". */
    String openScreen;

    GameSession(Path dir, String... jvmOptions) throws IOException {
        this.dir = dir;
        // target/classpath.txt has to exist, or Files.readString throws here.
        String cp = "target/classes" + java.io.File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim();
        List<String> cmd = new ArrayList<>(List.of("java", "-Dstandin.gameDir=" + dir));
        cmd.addAll(List.of(jvmOptions));
        cmd.addAll(List.of("-cp", cp, "standin.launch.Launcher"));
        // stderr is merged so log lines can be awaited as well.
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        in = new java.io.OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        // The reader drains output so the child never blocks on a full pipe. "<exit>" marks the
        // end of output.
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("<exit>");
        });
        // Runs as a daemon so a stuck child cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    GameSession act(String... actions) throws IOException {
        // One action per line. The flush sends them now rather than when the buffer fills.
        for (String a : actions) in.write(a + "\n");
        in.flush();
        return this;
    }

    /** Waits for the next output line that matches. */
    Matcher await(String regex) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        // Lines that do not match are consumed and lost to later awaits. The 20 s limit applies to
        // each line, not the whole wait, and "<exit>" ends the wait early.
        for (String line; (line = lines.poll(20, TimeUnit.SECONDS)) != null && !line.equals("<exit>"); ) {
            Matcher m = p.matcher(line);
            if (m.find()) return m;
        }
        return fail("No output matching " + regex);
    }

    /** The output from now until the last frame is printed (a screen action syncs with the game). */
    private List<String> untilFrame() throws Exception {
        act("screen");
        List<String> output = new ArrayList<>();
        String line;
        while (!(line = lines.poll(20, TimeUnit.SECONDS)).startsWith("screen: ")) output.add(line);
        // The last word of the "screen: " line names the open screen.
        openScreen = line.substring(line.lastIndexOf(' ') + 1);
        return output;
    }

    /** True when an output line from now until a frame is printed matches. */
    boolean saw(String regex) throws Exception {
        Pattern p = Pattern.compile(regex);
        return untilFrame().stream().anyMatch(line -> p.matcher(line).find());
    }

    /** The texts drawn in the last frame, one "x y colour text" each. */
    String screen() throws Exception {
        StringBuilder texts = new StringBuilder();
        for (String line : untilFrame()) {
            if (line.startsWith("text ")) texts.append(line.substring(5)).append('\n');
        }
        return texts.toString();
    }

    Path wav(String name, double seconds) throws IOException {
        short[] samples = samples(seconds);
        // Little-endian 16-bit PCM, so sample 0x1234 becomes bytes 0x34, 0x12.
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        Path file = dir.resolve(name);
        Wav.write(file, pcm, 48000, 1, 16);
        return file;
    }

    static short[] samples(double seconds) {
        // The length truncates, so 0.2 s gives 9600 samples. Values follow a fixed pattern from
        // -8000 to 7999, so tests can compare exact samples.
        short[] s = new short[(int) (48000 * seconds)];
        for (int i = 0; i < s.length; i++) s[i] = (short) ((i * 37) % 16000 - 8000);
        return s;
    }

    /** What the sound device played last, once the actions sent so far have run. */
    short[] played() throws Exception {
        // screen() waits for a frame, so the actions already sent have run before played.wav is
        // read.
        screen();
        return Wav.readMono16(dir.resolve("played.wav"));
    }

    /** Files the game reads at its start: written before the session starts. */
    static void file(Path dir, String name, String text) throws IOException {
        Files.createDirectories(dir.resolve(name).getParent());
        Files.writeString(dir.resolve(name), text);
    }

    String savedConfig() throws Exception {
        screen();
        return Files.readString(dir.resolve("config/voicemessages.json"));
    }

    @Override
    public void close() throws Exception {
        act("quit");
        // The child gets 20 s to quit before it is killed.
        if (!process.waitFor(20, TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
