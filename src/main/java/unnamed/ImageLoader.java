package unnamed;

public interface ImageLoader {
    void setItem(ListItem parent);

    javax.microedition.lcdui.Image loadImage(String path);
}
