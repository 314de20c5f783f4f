/*
 * Tests the client's binary packets inside the test JVM, with the client entrypoint started once.
 * Outgoing uploads are captured through a replaced connection, and incoming packets are built by
 * hand and handed to the receive hook. The packet helper writes a one-byte id and then each field
 * in DataOutputStream order, the same layout the tests read back. The cases cover upload chunking,
 * download assembly with playback and waveform, and the server config packet with a missing
 * trailing value and a bad colour.
 */
package net.ixneno;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.ixneno.client.audio.AudioRecorder;
import net.ixneno.client.config.ServerConfig;
import net.ixneno.client.network.ClientNetworkHandler;
import net.ixneno.client.network.ClientNetworkHandler.SendType;
import net.ixneno.client.ui.ChatVoiceRenderer;
import net.ixneno.client.util.MarkerParser.MessageType;
import net.minecraft.class_2960;
import net.minecraft.class_332;

class NetworkRulesTest {
    private static final class_2960 CHANNEL = class_2960.method_60655("voicemessages", "main");

    @BeforeAll
    static void start() {
        InProcess.init();
    }

    /**
     * Each field's type picks its encoding: a UUID as two longs, a String as length-prefixed
     * modified UTF-8, a Float or Integer big-endian, and anything else cast to byte[] and written
     * raw.
     */
    private static byte[] packet(int id, Object... fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(id);
        for (Object f : fields) {
            if (f instanceof UUID u) {
                out.writeLong(u.getMostSignificantBits());
                out.writeLong(u.getLeastSignificantBits());
            } else if (f instanceof String s) out.writeUTF(s);
            else if (f instanceof Float x) out.writeFloat(x);
            else if (f instanceof Integer i) out.writeInt(i);
            else out.write((byte[]) f);
        }
        return bytes.toByteArray();
    }

    private static void receive(byte[] packet) {
        ClientPlayNetworking.receive(CHANNEL, packet);
        // The handlers queue work on the client, so its tasks are run here to make a packet's
        // effects visible before the asserts.
        InProcess.CLIENT.runTasks();
    }

    @Test
    void uploadIsOneStartPacketThenChunksOfAtMost30000Bytes() throws Exception {
        List<byte[]> sent = new ArrayList<>();
        ClientPlayNetworking.setConnection((channel, bytes) -> sent.add(bytes));
        AudioRecorder recorder = AudioRecorder.getInstance();
        recorder.startRecording();
        short[] frame = new short[960];
        for (int i = 0; i < 960; i++) frame[i] = (short) (i * 33 - 16000);
        // 40 frames of 960 samples at 2 bytes each give 76800 bytes of audio.
        for (int i = 0; i < 40; i++) recorder.addFrame(frame);
        recorder.stopRecordingWithoutPlayback();
        UUID target = UUID.randomUUID();
        ClientNetworkHandler.sendVoiceMessage(SendType.PRIVATE, target, "Alex");
        // Cleared afterwards so that later tests send nowhere.
        ClientPlayNetworking.setConnection(null);

        assertEquals(4, sent.size());
        DataInputStream start = new DataInputStream(new ByteArrayInputStream(sent.get(0)));
        // The start packet holds id 1, the upload UUID, the duration float, the type byte, the
        // byte count, the target UUID and the target name.
        assertEquals(1, start.readByte());
        UUID upload = new UUID(start.readLong(), start.readLong());
        assertEquals(recorder.getLastDuration(), start.readFloat());
        // The private send type is written as 2.
        assertEquals(2, start.readByte());
        assertEquals(76800, start.readInt());
        assertEquals(target, new UUID(start.readLong(), start.readLong()));
        assertEquals("Alex", start.readUTF());
        // 76800 split at 30000 gives chunks of 30000, 30000 and 16800.
        int[] sizes = {30000, 30000, 16800};
        for (int seq = 0; seq < 3; seq++) {
            DataInputStream chunk = new DataInputStream(new ByteArrayInputStream(sent.get(seq + 1)));
            // Each chunk holds id 5, the upload UUID, a sequence number and then the data.
            assertEquals(5, chunk.readByte());
            assertEquals(upload, new UUID(chunk.readLong(), chunk.readLong()));
            assertEquals(seq, chunk.readInt());
            byte[] data = chunk.readAllBytes();
            assertEquals(sizes[seq], data.length);
        }
        // Bytes 21 to 24 follow the 1 + 16 + 4 byte header, so they hold the first two samples in
        // little-endian order.
        byte[] first = Arrays.copyOfRange(sent.get(1), 21, 25);
        assertArrayEquals(new byte[]{(byte) frame[0], (byte) (frame[0] >> 8), (byte) frame[1], (byte) (frame[1] >> 8)}, first);
    }

    @Test
    void downloadFromChunksIsPlayedAndItsWaveformStored() throws Exception {
        UUID id = UUID.randomUUID();
        byte[] audio = new byte[96000];
        // The first half stays silent and the second half gets high bytes of plus or minus 60, so
        // its waveform bars come out taller.
        for (int i = 48000; i < audio.length; i += 2) audio[i + 1] = (byte) (i % 7 == 0 ? 60 : -60);
        class_332 before = new class_332(new java.awt.image.BufferedImage(200, 10, 2));
        // Rendered before any download, to record the bar heights drawn without the message's own
        // audio.
        ChatVoiceRenderer.render(before, 0, 0, id, 1f, "A", MessageType.GLOBAL, 255);

        // A start packet (id 6) with size -1 followed by a chunk (id 7) must not lead to playback.
        receive(packet(6, id, 1f, "Alex", -1));
        receive(packet(7, id, 0, new byte[10]));
        assertTrue(!Files.exists(InProcess.GAME_DIR.resolve("played.wav")), "a negative size starts no download");
        receive(packet(6, id, 1f, "Alex", audio.length));
        receive(packet(7, id, 0, Arrays.copyOfRange(audio, 0, 30000)));
        receive(packet(7, id, 1, Arrays.copyOfRange(audio, 30000, 96000)));
        // Polls up to 100 times 50 ms for playback to begin, then waits for the 1 s sound to
        // finish.
        for (int i = 0; i < 100 && !Files.exists(InProcess.GAME_DIR.resolve("played.wav")); i++) Thread.sleep(50);
        Thread.sleep(1200);
        short[] played = standin.sound.Wav.readMono16(InProcess.GAME_DIR.resolve("played.wav"));
        // 96000 bytes of 16-bit audio is 48000 samples.
        assertEquals(48000, played.length);
        // Sample 24000 begins at byte 48000 and is rebuilt little-endian from its two bytes.
        assertEquals((short) (audio[48000] & 0xFF | audio[48001] << 8), played[24000]);

        class_332 after = new class_332(new java.awt.image.BufferedImage(200, 10, 2));
        ChatVoiceRenderer.render(after, 0, 0, id, 1f, "A", MessageType.GLOBAL, 255);
        // The bars start 9 px right of the third drawn text, so probes at +10 and +58 fall in the
        // quiet and the loud half.
        int bars = after.getTexts().get(2).x() + 9;
        assertEquals(3, height(before, bars + 10), "a stand-in waveform before the download");
        assertEquals(1, height(after, bars + 10), "then the message's own: quiet first half");
        assertEquals(5, height(after, bars + 58), "loud second half");
    }

    private static int height(class_332 frame, int x) {
        int h = 0;
        // Counts the lit pixels in a 10 px tall column, which gives the bar's height there.
        for (int y = 0; y < 10; y++) if (frame.getImage().getRGB(x, y) != 0) h++;
        return h;
    }

    @Test
    void configPacketWithoutTrailingFloatKeeps60AndBadColourIsWhite() throws Exception {
        // Five strings per message type: a prefix and four colours, the first colour invalid and
        // the last without a leading #.
        Object[] type = {"[A]", "#zzzzzz", "#112233", "#445566", "778899"};
        List<Object> fields = new ArrayList<>();
        for (int t = 0; t < 3; t++) fields.addAll(List.of(type));
        // Three types are sent with no duration float after them.
        receive(packet(8, fields.toArray()));
        ServerConfig.TypeConfig global = ServerConfig.get().getConfig(MessageType.GLOBAL);
        // The invalid colour turns into 0xFFFFFF, and the colour without # is still parsed.
        assertEquals(new ServerConfig.TypeConfig("[A]", 0xFFFFFF, 0x112233, 0x445566, 0x778899), global);
        assertEquals(60f, ServerConfig.get().getMaxDuration());
        assertTrue(ServerConfig.get().isReceived());
        // ServerConfig is shared by the whole JVM, so it is reset for the other tests.
        ServerConfig.reset();
    }
}
