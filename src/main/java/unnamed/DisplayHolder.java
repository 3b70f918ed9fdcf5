package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Holds the MIDlet's display for classes that have no MIDlet at hand.
 */
public final class DisplayHolder {
    public static Display display;

    public static void setDisplay(Display d, Displayable current) {
        display = d;
        // startApp runs again on every resume. MicroEmulator answers setCurrent of the screen
        // already shown with showNotify and then hideNotify, which would pause the game again.
        if (d.getCurrent() != current) {
            d.setCurrent(current);
        }
    }
}
