// Stand-in for the server and its voice-messages plugin, in-process: the tab list, the CONFIG packet on
// join, uploads assembled and announced with a marker chat line, downloads in chunks, errors, and chat.
package standin.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;
import standin.sound.Wav;

final class Server {
    private static final class_2960 CHANNEL = class_2960.method_60655("voicemessages", "main");
    private static final int CHUNK = 30000;
    private static final String[] TYPES = {"GLOBAL", "LOCAL", "PRIVATE"};
    private static final String[][] DEFAULTS = {
            {"[Global]", "#00AAAA", "#FFFF55", "#AAAAAA", "#FFAA00"},
            {"[Local]", "#00AA00", "#FFFF55", "#AAAAAA", "#FFAA00"},
            {"[Private]", "#AA00AA", "#FF55FF", "#AAAAAA", "#FFAA00"}};
    private static final String[] KEYS = {"prefix", "prefixColor", "nameColor", "voiceColor", "durationColor"};

    private record Message(String sender, float duration, int type, byte[] audio) {}

    private static final class Upload {
        String sender;
        float duration;
        int type;
        int size;
        String target;
        int chunks;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private final class_310 client;
    private final ExecutorService serverThread = daemon("Server thread");
    private final ExecutorService networkThread = daemon("Netty Client IO");
    private final Map<UUID, Message> messages = new ConcurrentHashMap<>();
    private final Map<UUID, Upload> uploads = new ConcurrentHashMap<>();
    private volatile String playerName;

    Server(class_310 client) {
        this.client = client;
    }

    private static ExecutorService daemon(String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    private static void log(String line) {
        System.out.println("[Server] " + line);
    }

    void join(String name, List<String> others) throws IOException {
        List<class_640> tab = new ArrayList<>();
        for (String player : concat(name, others)) {
            tab.add(new class_640(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8)), player)));
        }
        playerName = name;
        client.setConnection(new class_634(tab), new class_746(name));
        ClientPlayNetworking.setConnection((channel, bytes) -> serverThread.execute(() -> receive(channel, bytes)));
        log(name + " joined; players: " + String.join(", ", concat(name, others)));
        send(configPacket());
    }

    private static List<String> concat(String first, List<String> rest) {
        List<String> all = new ArrayList<>(List.of(first));
        all.addAll(rest);
        return all;
    }

    void disconnect() {
        class_634 handler = client.method_1562();
        if (handler == null) return;
        ClientPlayNetworking.setConnection(null);
        client.setConnection(null, null);
        log(playerName + " left");
        playerName = null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
    }

    void chat(String line) {
        String sender = playerName;
        serverThread.execute(() -> toChat("<" + sender + "> " + line));
    }

    /** Another player sends a voice message (P: private to the local player). */
    void voice(String sender, char type, Path file) throws IOException {
        short[] samples = Wav.readMono16(file);
        byte[] audio = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            audio[i * 2] = (byte) samples[i];
            audio[i * 2 + 1] = (byte) (samples[i] >> 8);
        }
        int typeIndex = "GLP".indexOf(type);
        if (typeIndex < 0) throw new IllegalArgumentException("Type must be G, L or P");
        store(UUID.randomUUID(), new Message(sender, samples.length / 48000f, typeIndex, audio),
                typeIndex == 2 ? playerName : null, 1);
    }

    private void toChat(String text) {
        client.execute(() -> client.getChatHud().method_1812(class_2561.method_43470(text)));
    }

    private void send(byte[] packet) {
        networkThread.execute(() -> ClientPlayNetworking.receive(CHANNEL, packet));
    }

    private byte[] configPacket() throws IOException {
        Properties props = new Properties();
        Path file = FabricLoader.getInstance().getGameDir().resolve("voicemessages-server.properties");
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(8);
        for (int t = 0; t < 3; t++) {
            for (int k = 0; k < KEYS.length; k++) {
                out.writeUTF(props.getProperty(TYPES[t].toLowerCase(Locale.ROOT) + "." + KEYS[k], DEFAULTS[t][k]));
            }
        }
        out.writeFloat(Float.parseFloat(props.getProperty("maxDuration", "30")));
        return bytes.toByteArray();
    }

    private void receive(class_2960 channel, byte[] packet) {
        if (!channel.equals(CHANNEL) || packet.length == 0) return;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
            switch (in.readByte()) {
                case 1 -> uploadStart(in);
                case 5 -> uploadChunk(in);
                case 2 -> request(new UUID(in.readLong(), in.readLong()));
                default -> error("Unknown packet " + packet[0]);
            }
        } catch (IOException e) {
            error("Malformed packet: " + e.getMessage());
        }
    }

    private void uploadStart(DataInputStream in) throws IOException {
        UUID id = new UUID(in.readLong(), in.readLong());
        Upload upload = new Upload();
        upload.sender = playerName;
        upload.duration = in.readFloat();
        upload.type = in.readByte();
        upload.size = in.readInt();
        if (upload.type == 2 && in.available() > 0) {
            in.readLong();
            in.readLong();
            upload.target = in.readUTF();
        }
        uploads.put(id, upload);
        if (upload.size == 0) finishUpload(id, upload);
    }

    private void uploadChunk(DataInputStream in) throws IOException {
        UUID id = new UUID(in.readLong(), in.readLong());
        in.readInt();
        Upload upload = uploads.get(id);
        if (upload == null) {
            error("Chunk for unknown upload " + id);
            return;
        }
        upload.data.write(in.readAllBytes());
        upload.chunks++;
        if (upload.data.size() >= upload.size) finishUpload(id, upload);
    }

    private void finishUpload(UUID id, Upload upload) {
        uploads.remove(id);
        store(id, new Message(upload.sender, upload.duration, upload.type, upload.data.toByteArray()), upload.target, upload.chunks);
    }

    private void store(UUID id, Message message, String target, int chunks) {
        messages.put(id, message);
        log(String.format(Locale.ROOT, "Stored %s from %s: %s%s, %.1f s, %d bytes in %d chunk(s)", id, message.sender(),
                TYPES[message.type()], target != null ? " to " + target : "", message.duration(), message.audio().length, chunks));
        toChat(String.format(Locale.ROOT, "\uD83D\uDD0A [VM:%s:%.1f:%s:%c]", id, message.duration(), message.sender(),
                "GLP".charAt(message.type())));
    }

    private void request(UUID id) throws IOException {
        Message message = messages.get(id);
        if (message == null) {
            error("Voice message not found: " + id);
            return;
        }
        byte[] audio = message.audio();
        ByteArrayOutputStream start = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(start);
        out.writeByte(6);
        out.writeLong(id.getMostSignificantBits());
        out.writeLong(id.getLeastSignificantBits());
        out.writeFloat(message.duration());
        out.writeUTF(message.sender());
        out.writeInt(audio.length);
        send(start.toByteArray());
        int seq = 0;
        for (int offset = 0; offset < audio.length; offset += CHUNK, seq++) {
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            DataOutputStream c = new DataOutputStream(chunk);
            c.writeByte(7);
            c.writeLong(id.getMostSignificantBits());
            c.writeLong(id.getLeastSignificantBits());
            c.writeInt(seq);
            c.write(audio, offset, Math.min(CHUNK, audio.length - offset));
            send(chunk.toByteArray());
        }
        log(String.format(Locale.ROOT, "Request %s: sent %d bytes in %d chunk(s)", id, audio.length, seq));
    }

    private void error(String text) {
        log("Error: " + text);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(4);
            out.writeUTF(text);
            send(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
