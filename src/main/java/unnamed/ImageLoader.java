package unnamed;

public interface ImageLoader {
    void setItem(BaseScreen parent);

    javax.microedition.lcdui.Image loadImage(String path);
}
