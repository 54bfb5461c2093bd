package unnamed;

public final class LoadFlags {
    // a line break happened: the pen keeps its line
    public boolean lineBroken;
    // out of room: no more text can be drawn
    public boolean outOfRoom;

    public void reset() {
        lineBroken = false;
        outOfRoom = false;
    }
}
