package unnamed;

/**
 * The Kannada engine: IndicTextShaper's logic reading kanctable.dat. Kannada
 * has no addak, so a doubled consonant keeps its virama like any other pair.
 */
public final class KannadaFontEngine extends IndicTextShaper {
    public KannadaFontEngine() {
        super("/fontengine/data/kanctable.dat", false);
    }
}
