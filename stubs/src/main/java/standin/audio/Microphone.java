// Plain stand-in for a sound card's microphone (TargetDataLine): it hears the WAV file named by the
// system property norvinor.micWav, converted to the format it is opened in, then silence (silence
// only when the property is not set), delivered at the pace of real time; not a real device.
package standin.audio;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

final class Microphone extends DeviceLine implements TargetDataLine {
    private byte[] heard = new byte[0];
    private long startedNanos;
    /** Bytes handed out since the line started. */
    private long position;

    Microphone(Line.Info info) {
        super(info);
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        open(format);
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        String wav = System.getProperty("norvinor.micWav", "");
        if (!wav.isBlank()) {
            try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(wav));
                 AudioInputStream pcm = AudioSystem.getAudioInputStream(format, in)) {
                heard = pcm.readAllBytes();
            } catch (Exception e) {
                throw (LineUnavailableException) new LineUnavailableException(
                        "cannot hear " + wav + " as " + format + ": " + e).initCause(e);
            }
        }
        this.format = format;
        open();
    }

    @Override
    public synchronized void start() {
        if (open && !running) {
            startedNanos = System.nanoTime();
            position = 0;
        }
        super.start();
    }

    /** Bytes the microphone has heard since it started. */
    private long due() {
        int frame = format.getFrameSize();
        long due = (long) ((System.nanoTime() - startedNanos) / 1e9 * format.getFrameRate()) * frame;
        return Math.max(due, 0);
    }

    /** Blocks until len bytes were heard, as a sound card does; returns 0 once stopped or closed. */
    @Override
    public int read(byte[] b, int off, int len) {
        len -= len % format.getFrameSize();
        while (running && due() - position < len) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
        }
        if (!running) return 0;
        for (int i = 0; i < len; i++) {
            long at = position + i;
            b[off + i] = at < heard.length ? heard[(int) at] : 0;
        }
        position += len;
        frames = position / format.getFrameSize();
        return len;
    }

    @Override
    public int available() {
        return running ? (int) Math.min(Integer.MAX_VALUE, due() - position) : 0;
    }

    @Override
    public void flush() {
        position = Math.max(position, due());
    }
}
