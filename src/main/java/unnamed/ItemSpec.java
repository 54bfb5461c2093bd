/*
 * Holds the parsed settings of one server form item, and turns its type and edit-type strings into
 * numeric codes.
 */
package unnamed;

import java.util.Vector;

/**
 * One item (formItem) of a server form.
 */
public final class ItemSpec {
    /**
     * Code from parseKind: 1 to 10, or -1 for an unknown type.
     */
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

    /**
     * Maps each known type string to a code from 1 to 10 in the order checked, e.g. "edit" gives
     * 3; any other string gives -1.
     */
    public static short parseKind(String type) {
        byte kind = -1;
        if (type.equals("single")) {
            kind = 1;
        } else if (type.equals("multi")) {
            kind = 2;
        } else if (type.equals("edit")) {
            kind = 3;
        } else if (type.equals("confirm")) {
            kind = 4;
        } else if (type.equals("info")) {
            kind = 5;
        } else if (type.equals("list")) {
            kind = 6;
        } else if (type.equals("imgLink")) {
            kind = 7;
        } else if (type.equals("text")) {
            kind = 8;
        } else if (type.equals("capture")) {
            kind = 9;
        } else if (type.equals("image")) {
            kind = 10;
        }

        return kind;
    }

    /**
     * Only "1" and "2" give nonzero values; "0" and any other string give 0.
     */
    public static int parseEditType(String value) {
        if (value.equals("0")) {
            return 0;
        }
        if (value.equals("1")) {
            return 1;
        }
        if (value.equals("2")) {
            return 2;
        }
        return 0;
    }
}
