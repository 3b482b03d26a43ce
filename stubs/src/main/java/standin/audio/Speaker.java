// Plain stand-in for a sound card's Clip: on start it writes the audio it was given, at its gain, to
// a WAV file in the game folder's played/ folder, and runs for the audio's length; not a real device.
package standin.audio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;

import net.minecraftforge.fml.loading.FMLPaths;

final class Speaker extends DeviceLine implements Clip {
    private static final AtomicInteger PLAYED = new AtomicInteger();
    private static final Timer TIMER = new Timer("stand-in speaker", true);

    private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN,
            -80F, 6.0206F, 0.01F, -1, 0F, "dB") {};
    private byte[] audio = new byte[0];
    private TimerTask end;

    Speaker(Line.Info info) {
        super(info);
    }

    @Override
    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
        if (open) throw new IllegalStateException("clip already open");
        this.format = format;
        this.audio = java.util.Arrays.copyOfRange(data, offset, offset + bufferSize);
        open();
    }

    @Override
    public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
        byte[] data = stream.readAllBytes();
        open(stream.getFormat(), data, 0, data.length - data.length % stream.getFormat().getFrameSize());
    }

    @Override
    public synchronized void start() {
        if (!open || running) return;
        write();
        super.start();
        // Nothing is heard: write saves the whole clip at once even when started from a later
        // frame position, and the line then only stays running for the remaining time.
        long millis = Math.max(1, getMicrosecondLength() / 1000 - getMicrosecondPosition() / 1000);
        end = new TimerTask() {
            @Override
            public void run() {
                frames = getFrameLength();
                Speaker.this.stop();
            }
        };
        TIMER.schedule(end, millis);
    }

    @Override
    public synchronized void stop() {
        if (end != null) end.cancel();
        super.stop();
    }

    /** The audio as it sounds: 16-bit signed samples scaled by the gain, then saved as a WAV file. */
    private void write() {
        byte[] out = audio.clone();
        float scale = (float) Math.pow(10, gain.getValue() / 20);
        // Gain is applied only to 16-bit signed PCM here; clips in other formats are written
        // unchanged whatever the gain.
        if (scale != 1F && format.getSampleSizeInBits() == 16
                && format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
            boolean big = format.isBigEndian();
            for (int i = 0; i + 1 < out.length; i += 2) {
                int hi = big ? i : i + 1, lo = big ? i + 1 : i;
                int s = Math.max(-32768, Math.min(32767, Math.round((short) (out[hi] << 8 | out[lo] & 0xff) * scale)));
                out[hi] = (byte) (s >> 8);
                out[lo] = (byte) s;
            }
        }
        try {
            Path dir = Files.createDirectories(FMLPaths.GAMEDIR.get().resolve("played"));
            Path file = dir.resolve(String.format("%d-%03d.wav", System.currentTimeMillis(), PLAYED.incrementAndGet()));
            // Written beside the folder and moved in whole, so a reader never sees half a file.
            Path part = Files.createTempFile(dir.getParent(), "played", ".part");
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(out), format, getFrameLength()),
                    AudioFileFormat.Type.WAVE, part.toFile());
            Files.move(part, file, StandardCopyOption.ATOMIC_MOVE);
            System.out.println("[sound] played " + file.getFileName());
        } catch (IOException e) {
            System.out.println("[sound] could not write the played clip: " + e);
        }
    }

    @Override
    public int getFrameLength() {
        return audio.length / format.getFrameSize();
    }

    @Override
    public long getMicrosecondLength() {
        return (long) (getFrameLength() * 1_000_000L / format.getFrameRate());
    }

    @Override
    public void setFramePosition(int frame) {
        frames = Math.max(0, Math.min(frame, getFrameLength()));
    }

    @Override
    public void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) (microseconds * format.getFrameRate() / 1_000_000L));
    }

    /**
     * Loop points are ignored in this stub.
     */
    @Override
    public void setLoopPoints(int start, int end) {}

    /**
     * The count is ignored and the clip plays once, unlike Clip.loop, which repeats the clip count
     * more times or without end.
     */
    @Override
    public void loop(int count) {
        start();
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return control == FloatControl.Type.MASTER_GAIN;
    }

    @Override
    public Control getControl(Control.Type control) {
        if (control == FloatControl.Type.MASTER_GAIN) return gain;
        return super.getControl(control);
    }
}
