package unnamed;

/**
 * The Kannada engine: FontEngine2's shaping (Telugu's, whose Unicode block Kannada's parallels)
 * reading kanctable.dat.
 */
public final class KannadaFontEngine extends FontEngine2 {
    public KannadaFontEngine() {
        super("/fontengine/data/kanctable.dat");
    }
}
