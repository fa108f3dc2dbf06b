package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for the JSR-135 interface, which MicroEmulator lacks: only what the MIDlet calls.
 */
public interface GUIControl extends Control {
    Object initDisplayMode(int mode, Object arg);
}
