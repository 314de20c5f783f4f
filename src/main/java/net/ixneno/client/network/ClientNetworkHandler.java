/*
 * Carries voice messages between this client and the server over one custom payload channel, where
 * the first byte selects the packet kind. Outgoing recordings are flattened to little-endian
 * 16-bit PCM, announced with a start packet and sent in chunks of at most 30000 bytes; a playback
 * request sends only the message id. An incoming start packet opens a download session keyed by
 * message id, and chunk packets append to it. Once the declared size is reached, the bytes are
 * split back into 960-sample frames, cached, drawn as a waveform and played. Config packets
 * replace the chat styling and the duration limit.
 */
package net.ixneno.client.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.ixneno.Aplasmovoicemessages;
import net.ixneno.client.AplasmovoicemessagesClient;
import net.ixneno.client.audio.AudioPlayer;
import net.ixneno.client.audio.AudioRecorder;
import net.ixneno.client.config.ServerConfig;
import net.ixneno.client.ui.ChatVoiceRenderer;

@Environment(EnvType.CLIENT)

public class ClientNetworkHandler {
    /**
     * Packet kind byte written first in every payload; the client sends ids 1, 2 and 5, and the
     * receiver dispatches 4, 6, 7 and 8.
     */
    private static final byte PACKET_UPLOAD_START = 1;
    private static final byte PACKET_REQUEST = 2;
    private static final byte PACKET_AUDIO_LEGACY = 3;
    private static final byte PACKET_ERROR = 4;
    private static final byte PACKET_UPLOAD_CHUNK = 5;
    private static final byte PACKET_AUDIO_START = 6;
    private static final byte PACKET_AUDIO_CHUNK = 7;
    private static final byte PACKET_CONFIG = 8;


    /**
     * Largest audio slice per upload packet in bytes; it also caps the initial capacity of a
     * download buffer.
     */
    private static final int CHUNK_SIZE = 30000;


    /**
     * Open downloads by message id. An audio start packet adds an entry and it is removed once
     * enough chunk bytes arrive; all reads and writes happen inside tasks run through
     * client().execute.
     */
    private static final Map<UUID, DownloadSession> downloads = new HashMap<>();


    public static void init() {
        PayloadTypeRegistry.playC2S().register(VoiceMessagePayload.ID, VoiceMessagePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(VoiceMessagePayload.ID, VoiceMessagePayload.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(VoiceMessagePayload.ID, (payload, context) -> {
            byte[] data = payload.data();
            // An empty payload has no packet id, so it is dropped before any parsing.
            if (data.length == 0) return;

            try {
                // Read packet header
                DataInputStream peekDis = new DataInputStream(new ByteArrayInputStream(data));
                byte packetId = peekDis.readByte();

                // Defer handling to the client thread
                byte[] remaining = peekDis.readAllBytes();
                context.client().execute(() -> {
                    try {
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(remaining));

                        // Any other id falls through the switch and is ignored without logging.
                        switch (packetId) {
                            case PACKET_AUDIO_START -> handleAudioStart(in);
                            // The length passed is the body length, which excludes the id byte.
                            case PACKET_AUDIO_CHUNK -> handleAudioChunk(in, remaining.length);
                            case PACKET_ERROR -> handleErrorPacket(in);
                            case PACKET_CONFIG -> handleConfig(in);
                        }
                    } catch (IOException e) {
                        Aplasmovoicemessages.LOGGER.error("Error handling packet: {}", e.getMessage());
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        Aplasmovoicemessages.LOGGER.info("Network initialized");
    }

    /**
     * Reads three style groups in fixed order (global, local, private), each a prefix followed by
     * four colour strings, then an optional float. Nothing is tagged, so the order must match the
     * server's writer exactly.
     */
    private static void handleConfig(DataInputStream in) throws IOException {
        // Parse Global
        String gPrefix = in.readUTF();
        int gPrefixColor = parseHexColor(in.readUTF());
        int gNameColor = parseHexColor(in.readUTF());
        int gVoiceColor = parseHexColor(in.readUTF());
        int gDurationColor = parseHexColor(in.readUTF());

        // Parse Local
        String lPrefix = in.readUTF();
        int lPrefixColor = parseHexColor(in.readUTF());
        int lNameColor = parseHexColor(in.readUTF());
        int lVoiceColor = parseHexColor(in.readUTF());
        int lDurationColor = parseHexColor(in.readUTF());

        // Parse Private
        String pPrefix = in.readUTF();
        int pPrefixColor = parseHexColor(in.readUTF());
        int pNameColor = parseHexColor(in.readUTF());
        int pVoiceColor = parseHexColor(in.readUTF());
        int pDurationColor = parseHexColor(in.readUTF());

        float maxDuration = 60.0f;
        // A body that ends after the fifteen strings keeps the default of 60 instead of throwing
        // at end of stream.
        if (in.available() >= 4) {
            maxDuration = in.readFloat();
        }

        ServerConfig.get().update(
                new ServerConfig.TypeConfig(gPrefix, gPrefixColor, gNameColor, gVoiceColor, gDurationColor),
                new ServerConfig.TypeConfig(lPrefix, lPrefixColor, lNameColor, lVoiceColor, lDurationColor),
                new ServerConfig.TypeConfig(pPrefix, pPrefixColor, pNameColor, pVoiceColor, pDurationColor),
                maxDuration
        );

        Aplasmovoicemessages.LOGGER.info("Received server config: global='{}' local='{}' private='{}' maxDuration={}", gPrefix, lPrefix, pPrefix, maxDuration);
    }

    /**
     * '#FF8800' yields 0xFF8800. Any text that fails to parse falls back to 0xFFFFFF, including
     * 'FFFFFFFF', which overflows int.
     */
    private static int parseHexColor(String hex) {
        try {
            return Integer.parseInt(hex.replace("#", ""), 16);
        } catch (Exception e) {
            return 0xFFFFFF;
        }
    }

    @Environment(EnvType.CLIENT)
    public enum SendType {
        /**
         * Ordinals are sent as the type byte, so GLOBAL is 0, LOCAL 1 and PRIVATE 2; reordering
         * the constants changes the wire value.
         */
        GLOBAL,
        LOCAL,
        PRIVATE
    }

    /**
     * Returns without sending anything if there is no recording. Otherwise it blocks the calling
     * thread for about 5 ms per chunk until every chunk is sent.
     */
    public static void sendVoiceMessage(SendType type, UUID targetId, String targetName) {
        AudioRecorder recorder = AudioRecorder.getInstance();
        List<short[]> frames = recorder.getLastRecording();

        if (frames == null || frames.isEmpty()) return;

        // Convert to bytes
        byte[] audioData = framesToBytes(frames);
        float duration = recorder.getLastDuration();
        UUID uploadId = UUID.randomUUID();

        Aplasmovoicemessages.LOGGER.info("Starting upload: {} bytes, id={}, type={}", audioData.length, uploadId, type);

        //Send start packet with the type and total size
        sendStartPacket(uploadId, duration, type, targetId, targetName, audioData.length);

        //Send chunks
        int offset = 0;
        int sequenceNumber = 0;

        // Example: 70000 bytes go out as chunks of 30000, 30000 and 10000 with sequence numbers 0,
        // 1 and 2.
        while (offset < audioData.length) {
            int chunkLen = Math.min(CHUNK_SIZE, audioData.length - offset);
            byte[] chunk = new byte[chunkLen];
            System.arraycopy(audioData, offset, chunk, 0, chunkLen);
            sendChunkPacket(uploadId, sequenceNumber, chunk);
            offset += chunkLen;
            sequenceNumber++;

            try {
                // Paces the sends. An interrupt only cuts this pause short, and the loop
                // continues.
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
        }

        Aplasmovoicemessages.LOGGER.info("Upload complete: {} chunks sent", sequenceNumber);
    }

    /**
     * Request playback of a stored message
     */
    public static void requestPlayback(UUID messageId) {
        try {
            // The body is just the 16 id bytes; the audio comes back as start and chunk packets
            // handled below.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            out.writeByte(PACKET_REQUEST);
            // UUIDs go out as two big-endian longs, most significant first, matching how
            // handleAudioStart and handleAudioChunk read them.
            out.writeLong(messageId.getMostSignificantBits());
            out.writeLong(messageId.getLeastSignificantBits());

            ClientPlayNetworking.send(new VoiceMessagePayload(baos.toByteArray()));
            Aplasmovoicemessages.LOGGER.info("Requested playback: " + messageId);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Body: message id, duration float, sender name and total byte size. A negative size is
     * rejected, and a repeated id replaces the earlier session, dropping its bytes.
     */
    private static void handleAudioStart(DataInputStream in) throws IOException {
        long mostSig = in.readLong();
        long leastSig = in.readLong();
        UUID messageId = new UUID(mostSig, leastSig);
        float duration = in.readFloat();
        String senderName = in.readUTF();
        int totalSize = in.readInt();
        if (totalSize < 0) {
            Aplasmovoicemessages.LOGGER.warn("Ignoring download with invalid size {} from {}", totalSize, senderName);
            return;
        }

        Aplasmovoicemessages.LOGGER.info("Starting download: {} bytes from {}", totalSize, senderName);

        DownloadSession session = new DownloadSession(messageId, totalSize, duration, senderName);
        downloads.put(messageId, session);
    }

    private static void handleAudioChunk(DataInputStream in, int dataLen) throws IOException {
        // The body after the id byte is a 16-byte message id, a 4-byte sequence number, then audio
        // bytes; bodies shorter than those 20 bytes are ignored.
        if (dataLen < 20) return; //Packet too small

        long mostSig = in.readLong();
        long leastSig = in.readLong();
        UUID messageId = new UUID(mostSig, leastSig);
        int sequenceNumber = in.readInt();

        DownloadSession session = downloads.get(messageId);
        // Chunks for ids with no open session are dropped. The others are appended in arrival
        // order.
        if (session == null) return;

        byte[] chunkData = new byte[in.available()];
        in.readFully(chunkData);

        session.buffer.write(chunkData);

        // Completion is decided by byte count. With totalSize 70000, the chunk that brings the
        // buffer to 70000 or more finishes it, and any extra bytes stay in the audio.
        if (session.buffer.size() >= session.totalSize) {
            finishDownload(session);
            downloads.remove(messageId);
        }
    }

    /**
     * Turns the collected bytes into frames and stores the waveform. It caches the raw bytes so
     * seekPlayback can replay without a new request, then plays from the first frame.
     */
    private static void finishDownload(DownloadSession session) {
        Aplasmovoicemessages.LOGGER.info("Download finished: {} bytes", session.buffer.size());

        byte[] audioData = session.buffer.toByteArray();

        List<short[]> frames = bytesToFrames(audioData);

        ChatVoiceRenderer.storeWaveform(session.messageId, frames);
        AplasmovoicemessagesClient.getMessageManager().cacheAudio(session.messageId, audioData);
        AudioPlayer.getInstance().play(frames, session.messageId);
    }

    /**
     * Plays a downloaded message from a fraction 0..1 of its length; one not downloaded yet is
     * requested from the start.
     */
    public static void seekPlayback(UUID messageId, float position) {
        byte[] audio = AplasmovoicemessagesClient.getMessageManager().getAudio(messageId);
        if (audio == null) {
            requestPlayback(messageId);
            return;
        }
        List<short[]> frames = bytesToFrames(audio);
        // Example: with 50 frames, position 0.5 starts at frame 25. The position is clamped to
        // 0..1, so 1.5 starts at frame 50.
        AudioPlayer.getInstance().play(frames, messageId, (int) (frames.size() * Math.max(0, Math.min(1, position))));
    }

    private static void handleErrorPacket(DataInputStream in) throws IOException {
        String error = in.readUTF();
        Aplasmovoicemessages.LOGGER.warn("Server error: {}", error);
    }

    /**
     * Layout: id, upload id, duration, type ordinal and total size. For PRIVATE with both target
     * fields non-null, the target id and name follow; otherwise the packet ends after the size.
     */
    private static void sendStartPacket(UUID uploadId, float duration, SendType type, UUID targetId, String targetName, int totalSize) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeByte(PACKET_UPLOAD_START);
            out.writeLong(uploadId.getMostSignificantBits());
            out.writeLong(uploadId.getLeastSignificantBits());
            out.writeFloat(duration);
            out.writeByte(type.ordinal());
            out.writeInt(totalSize);

            // TARGET DATA
            if (type == SendType.PRIVATE && targetId != null && targetName != null) {
                out.writeLong(targetId.getMostSignificantBits());
                out.writeLong(targetId.getLeastSignificantBits());
                out.writeUTF(targetName);
            }

            ClientPlayNetworking.send(new VoiceMessagePayload(baos.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same prefix as a download chunk: upload id, sequence number, then raw bytes with no length
     * field, so the receiver takes the rest of the payload as audio.
     */
    private static void sendChunkPacket(UUID uploadId, int sequenceNumber, byte[] data) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            out.writeByte(PACKET_UPLOAD_CHUNK);
            out.writeLong(uploadId.getMostSignificantBits());
            out.writeLong(uploadId.getLeastSignificantBits());
            out.writeInt(sequenceNumber);
            out.write(data);

            ClientPlayNetworking.send(new VoiceMessagePayload(baos.toByteArray()));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ==================== UTILITIES ====================

    private static byte[] framesToBytes(List<short[]> frames) {
        int totalSamples = 0;
        for (short[] frame : frames) {
            totalSamples += frame.length;
        }

        // Each sample is written low byte first, so 0x1234 becomes 0x34 then 0x12.
        byte[] bytes = new byte[totalSamples * 2]; //PCM16
        int offset = 0;

        for (short[] frame : frames) {
            for (short sample : frame) {
                bytes[offset++] = (byte) (sample & 0xFF);
                bytes[offset++] = (byte) ((sample >> 8) & 0xFF);
            }
        }

        return bytes;
    }

    private static List<short[]> bytesToFrames(byte[] bytes) {
        int sampleCount = bytes.length / 2;
        short[] allSamples = new short[sampleCount];

        for (int i = 0; i < sampleCount; i++) {
            // The high byte is sign-extended by the shift and the cast keeps 16 bits. So 0x34,
            // 0x12 give 0x1234, and 0xFF, 0xFF give -1; an odd trailing byte is dropped.
            allSamples[i] = (short) ((bytes[i * 2] & 0xFF) | (bytes[i * 2 + 1] << 8));
        }

        // Split to frames
        int frameSize = 960; //SAMPLES_PER_FRAME
        List<short[]> frames = new ArrayList<>();

        // 2000 samples become frames of 960, 960 and 80; only the last frame can be short.
        for (int i = 0; i < allSamples.length; i += frameSize) {
            int len = Math.min(frameSize, allSamples.length - i);
            short[] frame = new short[len];
            System.arraycopy(allSamples, i, frame, 0, len);
            frames.add(frame);
        }

        return frames;
    }

    @Environment(EnvType.CLIENT)
    private static class DownloadSession {
        UUID messageId;
        int totalSize;
        float duration;
        String senderName;
        ByteArrayOutputStream buffer;

        DownloadSession(UUID messageId, int totalSize, float duration, String senderName) {
            this.messageId = messageId;
            this.totalSize = totalSize;
            this.duration = duration;
            this.senderName = senderName;
            // This is an initial capacity only, and the stream grows past it. A 100000-byte
            // message starts at 30000 and a 0-byte one at 0.
            this.buffer = new ByteArrayOutputStream(Math.max(0, Math.min(totalSize, CHUNK_SIZE)));
        }
    }
}
