/*
 * Converts between ten language names and the indices 0 to 9, in the same order in both
 * directions, so languageName(languageIndex(n)) gives back n for each of the ten names.
 */
package unnamed;

public final class LanguageCodes {

    /**
     * Matching is exact and case-sensitive, and a null name throws NullPointerException.
     */
    public static int languageIndex(String name)
    {
        if(name.equals("English")) return 0;
        if(name.equals("Hindi")) return 1;
        if(name.equals("Marathi")) return 2;
        if(name.equals("Gujarati")) return 3;
        if(name.equals("Punjabi")) return 4;
        if(name.equals("Bengali")) return 5;
        if(name.equals("Kannada")) return 6;
        if(name.equals("Telugu")) return 7;
        if(name.equals("Tamil")) return 8;
        if(name.equals("Malayalam")) return 9;
        // An unrecognized name returns 0, the same as "English".
        return 0;
    }

    public static String languageName(int index)
    {
        switch(index)
        {
        case 0: return "English";
        case 1: return "Hindi";
        case 2: return "Marathi";
        case 3: return "Gujarati";
        case 4: return "Punjabi";
        case 5: return "Bengali";
        case 6: return "Kannada";
        case 7: return "Telugu";
        case 8: return "Tamil";
        case 9: return "Malayalam";
        // Indices outside 0 to 9, such as -1 or 10, give "Unknown" instead of throwing.
        default: return "Unknown";
        }
    }
}
