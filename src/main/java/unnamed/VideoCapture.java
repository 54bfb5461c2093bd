/*
 * Camera screen that shows a live viewfinder and hands one still image to callback. Calling paint
 * opens a player on captureLocator and shows video on the main canvas; the Capture command or the
 * fire or menu key then takes a snapshot on a background thread. A security failure reports a
 * permission message, and any other failure closes the player and retries once with the other
 * locator before reporting failure. While capturing is true, keys and commands are ignored.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;

public final class VideoCapture extends CommandScreen implements IndiCommandListener {
    public javax.microedition.media.Player player;
    public javax.microedition.media.control.VideoControl videoControl;
    public IndiCommand captureCommand = new IndiCommand("Capture", null, null, javax.microedition.lcdui.Command.OK, 0);
    public IndiCommand captureBackCommand = new IndiCommand("Back", null, null, javax.microedition.lcdui.Command.BACK, 0);
    public FormScreen callback;
    public static String captureLocator = "capture://image";
    /**
     * Static, so the one locator switch is shared by every instance.
     */
    public static boolean fallbackTried = false;
    public boolean capturing;

    public VideoCapture() {
        super(null);
        addCommand(captureCommand);
        addCommand(captureBackCommand);
        commandListener = this;
        // Makes itself the current screen on construction; every outcome path reads callback, so
        // it must be set before paint or any command.
        MainCanvas.getInstance().setScreen(this);
    }

    public final void paintContent() {
        CommandScreen.graphics.setColor(16777215);
        CommandScreen.graphics.fillRect(0, 0, CommandScreen.screenWidth, CommandScreen.screenHeight - LayoutConstants.footerPanel.height);
    }

    public final void onCustomKey(int key) {
        if (capturing) {
            return;
        }
        if (MainCanvas.current instanceof VideoCapture && (key == PlatformKeys.keyFire || key == PlatformKeys.keyMenu)) {
            captureSnapshot();
        }

    }

    public final void onKeyPressed(int key) {
    }

    public final void onKeyReleased(int key) {
    }


    public final void commandAction(IndiCommand cmd) {
        if (capturing) {
            return;
        }
        if (MainCanvas.current instanceof VideoCapture) {
            if (cmd == captureCommand) {
                captureSnapshot();
                return;
            } else if (cmd == captureBackCommand) {
                closePlayer();
                callback.onImageCaptured(null, false, null);
            }
        }
    }

    /**
     * Creates and starts a new player on each call; fallbackToNextLocator calls it again after
     * closing the previous one.
     */
    public final synchronized void paint() {
        try {
            player = javax.microedition.media.Manager.createPlayer(captureLocator);
            player.realize();
            videoControl = (javax.microedition.media.control.VideoControl) player.getControl("VideoControl");
            if (videoControl != null) {
                // Mode 1 is direct video drawn onto the main canvas.
                videoControl.initDisplayMode(1, MainCanvas.getInstance());
                try {
                    // Leaves a two-pixel margin above the footer; if the device rejects explicit
                    // placement, the video goes full screen instead.
                    videoControl.setDisplayLocation(2, 2);
                    videoControl.setDisplaySize(CommandScreen.screenWidth - 4, CommandScreen.screenHeight - LayoutConstants.footerPanel.height - 4);
                } catch (javax.microedition.media.MediaException me) {
                    videoControl.setDisplayFullScreen(true);
                }
                videoControl.setVisible(true);
            }
            player.start();
        } catch (SecurityException se) {
            closePlayer();
            callback.onImageCaptured(null, true, "Application access set to \"not allowed\". Kindly change the application settings to enable it.");
        } catch (Exception e) {
            fallbackToNextLocator();
        }
    }

    private synchronized void captureSnapshot() {
        capturing = true;
        // The snapshot runs on its own thread so the event thread is not held while the camera
        // works; capturing is cleared on success or in the fallback.
        new Thread() {
            private final VideoCapture outer;

            {
                outer = VideoCapture.this;
            }

            public final void run() {
                byte[] imageData;
                try {
                    imageData = outer.videoControl.getSnapshot(null);
                    // Decoding the bytes checks that they form an image; a failure here goes to
                    // the locator fallback.
                    javax.microedition.lcdui.Image.createImage(imageData, 0, imageData.length);
                    outer.closePlayer();
                    outer.callback.onImageCaptured(imageData, true, null);
                    outer.capturing = false;
                    return;
                } catch (SecurityException se) {
                    outer.closePlayer();
                    outer.callback.onImageCaptured(null, true, "Application access set to \"not allowed\". Kindly change the application settings to enable it.");
                    return;
                } catch (Exception ex) {
                    outer.fallbackToNextLocator();
                }
            }
        }.start();
    }

    public final void closePlayer() {
        videoControl = null;
        try {
            if (player != null) {
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    // switches once between the image and video capture locators before giving up
    public final void fallbackToNextLocator() {
        closePlayer();
        if (!fallbackTried) {
            fallbackTried = true;
            capturing = false;
            // Toggles between the video and image locators.
            captureLocator = captureLocator.equals("capture://video") ? "capture://image" : "capture://video";
            paint();
            return;
        }
        // On the second failure, reports no image and no message.
        capturing = false;
        callback.onImageCaptured(null, true, null);
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }
}
