package unnamed;

public final class LoadFlags {
    // a line break happened: the pen keeps its line
    public boolean ready;
    // out of room: no more text can be drawn
    public boolean pending;

    public void reset() {
        ready = false;
        pending = false;
    }
}
