package unnamed;

public interface ImageLoader {
    void itemActivated(ListItem item);

    javax.microedition.lcdui.Image loadImage(String path);
}
