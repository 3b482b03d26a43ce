// Plain stand-in for the parts every line of the stand-in sound card shares (open state, running
// state, listeners, format, position); not a real device.
package standin.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

abstract class DeviceLine implements DataLine {
    private final Line.Info info;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    protected volatile AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    protected volatile boolean open;
    protected volatile boolean running;
    /** Frames played or captured so far. */
    protected volatile long frames;

    DeviceLine(Line.Info info) {
        this.info = info;
    }

    protected void event(LineEvent.Type type) {
        LineEvent e = new LineEvent(this, type, frames);
        for (LineListener l : listeners) l.update(e);
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
    }

    @Override
    public void open() throws javax.sound.sampled.LineUnavailableException {
        open = true;
        event(LineEvent.Type.OPEN);
    }

    @Override
    public void close() {
        if (!open) return;
        stop();
        open = false;
        event(LineEvent.Type.CLOSE);
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void start() {
        if (!open || running) return;
        running = true;
        event(LineEvent.Type.START);
    }

    @Override
    public void stop() {
        if (!running) return;
        running = false;
        event(LineEvent.Type.STOP);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isActive() {
        return running;
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    /**
     * The buffer size is fixed at half a second of the current format, whatever size the caller
     * asked for.
     */
    @Override
    public int getBufferSize() {
        return (int) (format.getFrameRate() * format.getFrameSize() / 2);
    }

    @Override
    public int getFramePosition() {
        return (int) frames;
    }

    @Override
    public long getLongFramePosition() {
        return frames;
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (frames * 1_000_000L / format.getFrameRate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    /**
     * drain returns at once here, whereas a Java Sound DataLine blocks until its queued data has
     * played.
     */
    @Override
    public void drain() {}

    @Override
    public void flush() {}

    @Override
    public int available() {
        return 0;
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
        throw new IllegalArgumentException("unsupported control " + control);
    }

    @Override
    public void addLineListener(LineListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }
}
