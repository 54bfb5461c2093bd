package unnamed;

import java.util.Vector;

/**
 * Attributes of one item declaration.
 */
public final class ItemSpec {
    public short kind;
    public boolean dropDown;
    public String label;
    public String imageUrl;
    public String replaceText;
    public String hint;
    public String template;
    public int index;
    public int editType = 0;
    public boolean unicodeEditor;
    public FormButton button;
    public Vector options = new Vector(1, 1);
    public String value;

    public static short parseKind(String s) {
        byte i = -1;
        if (s.equals("single")) {
            i = (byte) 1;
        } else if (s.equals("multi")) {
            i = (byte) 2;
        } else if (s.equals("edit")) {
            i = (byte) 3;
        } else if (s.equals("confirm")) {
            i = (byte) 4;
        } else if (s.equals("info")) {
            i = (byte) 5;
        } else if (s.equals("list")) {
            i = (byte) 6;
        } else if (s.equals("imgLink")) {
            i = (byte) 7;
        } else if (s.equals("text")) {
            i = (byte) 8;
        } else if (s.equals("capture")) {
            i = (byte) 9;
        } else if (s.equals("image")) {
            i = (byte) 10;
        }

        return i;
    }

    public static int parseEditType(String s) {
        if (s.equals("0")) {
            return 0;
        }
        if (s.equals("1")) {
            return 1;
        }
        if (s.equals("2")) {
            return 2;
        }
        return 0;
    }
}
