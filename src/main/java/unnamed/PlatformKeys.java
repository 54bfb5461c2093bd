/*
 * Picks a key-code mapping when constructed. detectPlatform classifies the device into a small
 * integer code, and the constructor fills the static key fields from that code. The values are
 * either fixed negative codes or codes asked of the shared canvas. Because the key fields are
 * static, every construction overwrites them for all readers, and they stay 0 until the first
 * instance is built.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class PlatformKeys
{
    /**
     * Field initializers run before the constructor body, so detectPlatform and the key lookups
     * can already use the canvas.
     */
    private MainCanvas canvas = MainCanvas.getInstance();
    public static int platform;
    public static int keyLeft;
    public static int keyRight;
    public static int keyUp;
    public static int keyDown;
    public static int keyFire;
    public static int keyLeftSoft;
    public static int keyRightSoft;
    public static int keyBack;
    public static int keyCancel;
    public static int keyMenu;
    public static int keyAction;

    public PlatformKeys()
    {
        platform = this.detectPlatform();
        // Codes 0, 1 and 3 share one fixed set. Code 1 then adds an action key, and code 3 reuses
        // the back key's -8 as its action key, but only when the canvas reports pointer support.
        if (platform == 0 || platform == 1 || platform == 3)
        {
            keyUp = -1;
            keyDown = -2;
            keyLeft = -3;
            keyRight = -4;
            keyFire = -5;
            keyLeftSoft = -6;
            keyRightSoft = -7;
            keyBack = -8;
            keyCancel = -10;
            if (platform == 1)
            {
                keyAction = -11;
            }
            if (MainCanvas.hasPointer && platform == 3)
            {
                keyAction = -8;
            }
        }
        else if (platform == 2)
        {
            // Directions come from the canvas's own mapping of game actions, so they follow the
            // device. Only the two soft keys are fixed.
            keyUp = this.canvas.getKeyCode(Canvas.UP);
            keyDown = this.canvas.getKeyCode(Canvas.DOWN);
            keyLeft = this.canvas.getKeyCode(Canvas.LEFT);
            keyRight = this.canvas.getKeyCode(Canvas.RIGHT);
            keyFire = this.canvas.getKeyCode(Canvas.FIRE);
            keyLeftSoft = -21;
            keyRightSoft = -22;
        }
        else if (platform == 6)
        {
            // Code 6 sets only fire, menu and the directions, so its soft, back and cancel fields
            // keep their earlier values. Code 5 matches no branch, so every key keeps its earlier
            // value.
            keyFire = -8;
            keyMenu = 10;
            keyUp = this.canvas.getKeyCode(Canvas.UP);
            keyDown = this.canvas.getKeyCode(Canvas.DOWN);
            keyLeft = this.canvas.getKeyCode(Canvas.LEFT);
            keyRight = this.canvas.getKeyCode(Canvas.RIGHT);
        }
        else if (platform == -1)
        {
            // Fallback code -1 gets the same fixed set as codes 0, 1 and 3, but no action key.
            keyUp = -1;
            keyDown = -2;
            keyLeft = -3;
            keyRight = -4;
            keyFire = -5;
            keyLeftSoft = -6;
            keyRightSoft = -7;
            keyBack = -8;
            keyCancel = -10;
        }
    }

    /**
     * Returns the first match in a fixed order: substrings of the platform property, then vendor
     * classes found with Class.forName, then soft-key names, then one last class. If nothing
     * matches it returns -1. Each probe's failure is caught as Throwable, so a missing class or
     * key only moves on to the next test.
     */
    private int detectPlatform()
    {
        String platformName = System.getProperty("microedition.platform");

        // A null property makes indexOf throw. The catch then skips to the class probes instead of
        // failing.
        try
        {
            if (platformName.indexOf("Nokia") != -1)
            {
                return 0;
            }

            if (platformName.indexOf("SonyEricsson") != -1)
            {
                return 1;
            }

            // Compared in lower case, so any capitalisation of these two markers matches.
            if (platformName.toLowerCase().indexOf("rim") != -1 || platformName.toLowerCase().indexOf("blackberry") != -1)
            {
                return 6;
            }
        }
        catch (Throwable e)
        {
        }

        try
        {
            Class.forName("com.samsung.util.Vibration");
            return 3;
        }
        catch (Throwable e)
        {
            try
            {
                Class.forName("com.motorola.multimedia.Vibrator");
                return 2;
            }
            catch (Throwable e1)
            {
                try
                {
                    Class.forName("com.motorola.graphics.j3d.Effect3D");
                    return 2;
                }
                catch (Throwable e2)
                {
                    try
                    {
                        Class.forName("com.motorola.multimedia.Lighting");
                        return 2;
                    }
                    catch (Throwable e3)
                    {
                        try
                        {
                            Class.forName("com.motorola.multimedia.FunLight");
                            return 2;
                        }
                        catch (Throwable e4)
                        {
                            try
                            {
                                // The next two lookups run only if this call throws, for example
                                // on a key code the canvas rejects. A name without SOFT falls
                                // straight through to the class probe below.
                                if (this.canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") > -1)
                                {
                                    return 2;
                                }
                            }
                            catch (Throwable e5)
                            {
                                try
                                {
                                    if (this.canvas.getKeyName(21).toUpperCase().indexOf("SOFT") > -1)
                                    {
                                        return 2;
                                    }
                                }
                                catch (Throwable e6)
                                {
                                    try
                                    {
                                        if (this.canvas.getKeyName(-20).toUpperCase().indexOf("SOFT") > -1)
                                        {
                                            return 2;
                                        }
                                    }
                                    catch (Throwable e7)
                                    {
                                    }
                                }
                            }

                            // Reached whenever the key-name probes did not return, whether they
                            // found no SOFT name or all threw.
                            try
                            {
                                Class.forName("com.siemens.mp.io.File");
                                return 5;
                            }
                            catch (Throwable e5)
                            {
                                return -1;
                            }
                        }
                    }
                }
            }
        }
    }
}
