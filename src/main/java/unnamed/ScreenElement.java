/*
 * Holds the public state of one screen element, with static helpers that convert between position
 * names and numeric codes and turn type names into element type codes. Unknown names map to 0 in
 * both parsers. positionName returns null for any code outside 0 to 4.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScreenElement {

    public ScreenElement() {
        // Both arrays always hold three slots after construction, so indexes 0 to 2 are valid.
        labels = new String[3];
        alternates = new String[3];
    }

    public static String positionName(int position) {
        switch (position) {
            case 4:
                return "splash";

            case 0:
                return "p1";

            case 1:
                return "p2";

            case 2:
                return "p3";

            case 3:
                return "wait";
        }
        return null;
    }

    /**
     * An unrecognised name yields 0, the same code as "p1", so it cannot be told apart from that
     * position; name must be non-null.
     */
    public static short parsePosition(String name) {
        short value = 0;
        if (name.equals("splash")) {
            value = 4;
        } else if (name.equals("p1")) {
            value = 0;
        } else if (name.equals("p2")) {
            value = 1;
        } else if (name.equals("p3")) {
            value = 2;
        } else if (name.equals("wait")) {
            value = 3;
        }
        return value;
    }

    /**
     * Both image variants share code 2, and any unmatched type gives 0, which no type name
     * produces.
     */
    public static short parseElementType(String type) {
        short value = 0;
        if (type.equals("text")) {
            value = 1;
        } else if (type.equals("imgLink") || type.equals("imgData")) {
            value = 2;
        } else if (type.equals("text_img")) {
            value = 3;
        } else if (type.equals("empty")) {
            value = 4;
        }
        return value;
    }

    public short beaconState;
    public short position;
    public int width;
    public int height;
    public int boxHeight;
    public String label;
    public String altText;
    public byte imageBytes[];
    public Image image;
    public String labels[];
    public String alternates[];
    public String imgLink;
    public int span;
    public short elementType;
    public SpriteAnimator animation;
    public MenuSettings formPopup;
    public String landingUrl;
    public String text;
    public String beaconUrl;
}
