package alertUI;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * This class is used to show Alert on the screen.
 * There are several types: information, error report, confirmation.
 */

public final class Alerts {
    private Alerts() {
    }
    
    /**
     * This method is used to display information.
     * @param display Access display function
     * @param tagName The title of the information window
     * @param message The message
     */

    public static void showInfo(Display display, String tagName, String message) {
        // All four helpers build a fresh modal Alert with timeout FOREVER, so it stays until the
        // user dismisses it and a null title simply shows no heading.
        Alert a = new Alert(tagName);
        a.setTimeout(Alert.FOREVER);
        a.setString(message);
        // With the single-argument setCurrent, dismissing the alert returns to whatever screen was
        // current before it was shown.
        display.setCurrent(a);
    }
    
    /**
     * This method is used to show an error report.
     * @param display Access display function
     * @param tagName The title of the alert window
     * @param message The message
     */

    public static void showError(Display display, String tagName, String message) {
        Alert a = new Alert(tagName);
        a.setTimeout(Alert.FOREVER);
        // The ERROR type only changes the icon and sound chosen by the device; the behaviour is
        // otherwise the same as showInfo.
        a.setType(AlertType.ERROR);
        a.setString(message);
        display.setCurrent(a);
    }
    
    /**
     * This method is used to display a confirmation alert.
     * @param display Access display function
     * @param tagName The title of the alertwindow
     * @param message The message
     */

    public static void showConfirmation(Display display, String tagName, String message) {
        Alert a = new Alert(tagName);
        a.setTimeout(Alert.FOREVER);
        a.setType(AlertType.CONFIRMATION);
        a.setString(message);
        display.setCurrent(a);
    }
    
    /**
     * This method is used to display a confirmation alert.
     * @param display Access display function
     * @param tagName The title of the alert window
     * @param message The message
     * @param lastScreen The previous screen
     */

    public static void showConfirmationThen(Display display, String tagName, String message,  Displayable lastScreen) {
        Alert a = new Alert(tagName);
        a.setTimeout(Alert.FOREVER);
        a.setType(AlertType.CONFIRMATION);
        a.setString(message);
        // Dismissing this alert goes to lastScreen instead of the screen that was current when it
        // appeared; lastScreen must not itself be an Alert, or setCurrent throws.
        display.setCurrent(a, lastScreen);
    }
}
