// Plain stand-in for a sound card, written from the mod's calls (client/voice, client/sound); not a
// real device. One mixer: its microphone (TargetDataLine) reads the WAV file named by the system
// property norvinor.micWav (silence when none), and its clips write what they play to WAV files in
// the game folder's played/ folder. Registered through META-INF/services.
package standin.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class AudioDevice extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in audio", "norvinor stand-in",
            "Microphone from -Dnorvinor.micWav, clips written to played/", "1") {};
    private static final AudioFormat PCM = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
            AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, false);

    private static final Mixer CARD = new Card();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(INFO)) return CARD;
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }

    /** The one mixer. */
    private static final class Card implements Mixer {
        @Override
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        @Override
        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[]{new DataLine.Info(Clip.class, PCM)};
        }

        @Override
        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[]{new DataLine.Info(TargetDataLine.class, PCM)};
        }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return info.getLineClass() == Clip.class && isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return info.getLineClass() == TargetDataLine.class && isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
        }

        /** Clips and microphones of linear PCM. */
        @Override
        public boolean isLineSupported(Line.Info info) {
            // Any PCM format is accepted whatever its rate, sample size or channels, with no check
            // against what real hardware could do.
            if (info.getLineClass() != Clip.class && info.getLineClass() != TargetDataLine.class) return false;
            if (info instanceof DataLine.Info d) {
                for (AudioFormat f : d.getFormats()) {
                    if (!f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
                            && !f.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) return false;
                }
            }
            return true;
        }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
            return info.getLineClass() == Clip.class ? new Speaker(info) : new Microphone(info);
        }

        @Override
        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        /**
         * Lines handed out are never tracked, so this stays empty even while a clip or microphone
         * is open, unlike a Java Sound mixer, which lists its open lines.
         */
        @Override
        public Line[] getSourceLines() {
            return new Line[0];
        }

        @Override
        public Line[] getTargetLines() {
            return new Line[0];
        }

        @Override
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        @Override
        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("no synchronization");
        }

        @Override
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        @Override
        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        /**
         * Opening and closing the mixer do nothing and isOpen always reports true, unlike a Java
         * Sound mixer, which tracks its own open state.
         */
        @Override
        public void open() {}

        @Override
        public void close() {}

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public Control[] getControls() {
            return new Control[0];
        }

        @Override
        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        @Override
        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls");
        }

        /**
         * Listeners added to the mixer are dropped and never receive events.
         */
        @Override
        public void addLineListener(LineListener listener) {}

        @Override
        public void removeLineListener(LineListener listener) {}
    }
}
