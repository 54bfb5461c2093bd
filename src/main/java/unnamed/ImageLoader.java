/*
 * Callback for item activation and for loading images by path.
 */
package unnamed;

public interface ImageLoader {
    void itemActivated(BaseScreen item);

    javax.microedition.lcdui.Image loadImage(String path);
}
