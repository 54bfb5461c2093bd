/*
 * Startup splash screen. The constructor takes its images out of MainCanvas.images and prefers a
 * splash stored through RecordStorage over the bundled one. run repaints once a second until
 * loading is done, then moves the app to its next step, and paintContent draws a white background,
 * tiled top and bottom bands, and up to three centred images.
 */
package unnamed;

import com.galneno.newshunt.Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends CommandScreen implements Runnable {

    public Image splashImage;
    public Image topBandImage;
    public Image bottomBandImage;
    public Image etrImage;
    public Image huntImage;
    private int tileCount;
    private int tileWidth;

    public SplashScreen() {
        super("");
        byte[] imgData;

        if ((imgData = RecordStorage.loadSplash()) != null && imgData.length > 0) {
            try {
                splashImage = Image.createImage(imgData, 0, imgData.length);
            } catch (Exception ex) {
            }
        }

        // The bundled splash1 is used when no stored splash exists or it fails to decode, and
        // splashId is then emptied.
        if (splashImage == null) {
            AppCanvas.splashId = "";
            splashImage = (Image) MainCanvas.images.remove("splash1");
        } else {
            // Removed in both branches, so the shared map never keeps splash1.
            MainCanvas.images.remove("splash1");
        }

        etrImage = (Image) MainCanvas.images.remove("etr");
        huntImage = (Image) MainCanvas.images.remove("hunt");
        topBandImage = (Image) MainCanvas.images.remove("spltop");
        bottomBandImage = (Image) MainCanvas.images.remove("splbt");

        tileWidth = topBandImage.getWidth();
        // Rounds up, so the bands cover the full width. For example, width 240 with 100-pixel
        // tiles gives 2 + 1 = 3 tiles, the last one partly off screen.
        tileCount = screenWidth / tileWidth + (screenWidth % tileWidth == 0 ? 0 : 1);
    }

    public final void run() {
        int seconds = 0;

        // Wait at least 3 seconds and until loading has finished
        while (!AppCanvas.hasLoaded || seconds < 3) {
            try {
                Thread.sleep(1000L);
                seconds++;
                repaint();
            } catch (Exception ex) {
            }
        }

        PhoneInfoReader.getInstance().refresh();
        AppCanvas.splashDone = true;

        // A wake-up request goes to step 19. Otherwise the app goes to step 0 when domestic or
        // step 14 when not, and shows the notification alert if one was asked for.
        if (Main.isWakeUpRequest) {
            AppCanvas.runStep(19);
        } else {
            AppCanvas.runStep(AppCanvas.isDomestic ? 0 : 14);
            if (Main.isWakeUpAppRequest) {
                AppCanvas.midlet.showNotificationAlert();
            }
        }

        // Once these are null, paintContent skips them.
        etrImage = null;
        huntImage = null;
    }

    /**
     * Input is ignored while the splash is showing.
     */
    public final void onKeyPressed(int keyCode) {
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onCustomKey(int keyCode) {
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }

    public final void paintContent() {
        graphics.setColor(0x00ffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < tileCount; i++) {
            graphics.drawImage(topBandImage, i * tileWidth, 0, Graphics.TOP | Graphics.LEFT);
            // Anchored BOTTOM at screenHeight, so the band sits on the bottom edge whatever its
            // height.
            graphics.drawImage(bottomBandImage, i * tileWidth, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (null != huntImage) {
            graphics.drawImage(huntImage, LayoutConstants.mediumIcon.centerX, LayoutConstants.mediumIcon.centerY, LayoutConstants.mediumIcon.anchor);
        }
        if (etrImage != null) {
            graphics.drawImage(etrImage, LayoutConstants.largeIcon.centerX, LayoutConstants.largeIcon.centerY, LayoutConstants.largeIcon.anchor);
        }
        if (null != splashImage) {
            graphics.drawImage(splashImage, LayoutConstants.smallIcon.centerX, LayoutConstants.smallIcon.centerY, LayoutConstants.smallIcon.anchor);
        }
    }
}
