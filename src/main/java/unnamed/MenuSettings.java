package unnamed;

import java.util.Vector;

public final class MenuSettings {
    public String name;
    public boolean enabled;
    public String description;
    public String iconName;
    public boolean visible;
    public String tooltip;
    public String hint;
    public boolean checkable;
    public boolean readOnly;
    public Vector items = new Vector(1, 1);
    public Vector selectedItems = new Vector(1, 1);
    public boolean expanded;
    public boolean locked;
}
