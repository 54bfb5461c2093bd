package unnamed;

import javax.microedition.lcdui.Image;

public final class ScreenElement {

    public ScreenElement() {
        labels = new String[3];
        alternates = new String[3];
    }

    public static String screenIdName(int i) {
        switch (i) {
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

    public static short parseScreenId(String s) {
        short value = 0;
        if (s.equals("splash")) {
            value = 4;
        } else if (s.equals("p1")) {
            value = 0;
        } else if (s.equals("p2")) {
            value = 1;
        } else if (s.equals("p3")) {
            value = 2;
        } else if (s.equals("wait")) {
            value = 3;
        }
        return value;
    }

    public static short parseElementType(String s) {
        short value = 0;
        if (s.equals("text")) {
            value = 1;
        } else if (s.equals("imgLink") || s.equals("imgData")) {
            value = 2;
        } else if (s.equals("text_img")) {
            value = 3;
        } else if (s.equals("empty")) {
            value = 4;
        }
        return value;
    }

    public short screenId;
    public short elementType;
    public int posX;
    public int posY;
    public int timeout;
    public String label;
    public String link;
    public byte imageBytes[];
    public Image image;
    public String labels[];
    public String alternates[];
    public String action;
    public int align;
    public short flags;
    public SpriteAnimator element;
    public FormPopup screen;
    public String imgLink;
    public String imgData;
    public String text;
}
