// WAV files for the stand-in devices: the microphone and the other players' messages read 16-bit PCM,
// and the sound device writes what it played.
package standin.sound;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Wav {
    private Wav() {}

    /** The samples of a 16-bit PCM mono WAV file. */
    public static short[] readMono16(Path file) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN);
        if (buf.remaining() < 12 || buf.getInt(0) != 0x46464952 || buf.getInt(8) != 0x45564157) {
            throw new IOException(file + " is not a WAV file");
        }
        int channels = 0, bits = 0;
        buf.position(12);
        while (buf.remaining() >= 8) {
            int id = buf.getInt();
            int size = buf.getInt();
            if (id == 0x20746d66) { // "fmt "
                int format = buf.getShort(buf.position()) & 0xFFFF;
                channels = buf.getShort(buf.position() + 2);
                bits = buf.getShort(buf.position() + 14);
                if (format != 1 || channels != 1 || bits != 16) {
                    throw new IOException(file + " must be 16-bit PCM mono");
                }
            } else if (id == 0x61746164) { // "data"
                if (bits == 0) throw new IOException(file + " has no fmt chunk before its data");
                short[] samples = new short[Math.min(size, buf.remaining()) / 2];
                buf.asShortBuffer().get(samples);
                return samples;
            }
            buf.position(buf.position() + size + (size & 1));
        }
        throw new IOException(file + " has no data chunk");
    }

    public static void write(Path file, byte[] pcm, int sampleRate, int channels, int bits) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        int blockAlign = channels * bits / 8;
        buf.putInt(0x46464952).putInt(36 + pcm.length).putInt(0x45564157);
        buf.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bits);
        buf.putInt(0x61746164).putInt(pcm.length).put(pcm);
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.write(file, buf.array());
    }
}
