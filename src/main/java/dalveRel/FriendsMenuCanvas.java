/*
 * Shows a blank full-screen page that can open an option menu of friend actions. Keys drive two
 * states: in MENU, FIRE switches to SUBMENU, where paint draws the OptionMenu over the white
 * background; in SUBMENU, up and down move the highlight and FIRE returns to MENU without acting
 * on the highlighted entry. In both states LEFT leaves through the MainMenu controller and * calls
 * showMenu(0), while digits, # and keycodes -26 and -25 are ignored.
 */
package dalveRel;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import UIPackage.OptionMenu;
import main.MainMenu;

public final class FriendsMenuCanvas extends Canvas
{
    private static final int MENU = 0;
    private static final int SUBMENU = 1;

    private MainMenu controller;
    private OptionMenu menu;

    /**
     * keyPressed routes each key to the handler for this state, and paint draws the menu only in
     * SUBMENU.
     */
    private int state = MENU;

    public FriendsMenuCanvas(Display display, Displayable returnPage, MainMenu controller)
    {
        setFullScreenMode(true);
        this.controller = controller;

        // The order of these labels is the order handed to OptionMenu.
        Vector menuItems = new Vector();

        menuItems.addElement("View Album");
        menuItems.addElement("Send Message");
        menuItems.addElement("Read Message");
        menuItems.addElement("Main Menu");
        menuItems.addElement("Cancel");

        // The menu is sized from the full-screen canvas size.
        menu = new OptionMenu(this.getWidth(), this.getHeight(), menuItems);
    }

    protected final void paint(Graphics graphicsContextG)
    {
        setFullScreenMode(true);

        // Clears the whole canvas to white on every paint, so in MENU state the page is blank.
        graphicsContextG.setColor(0xffffff);

        graphicsContextG.fillRect(0, 0, getWidth(), getHeight());
        graphicsContextG.setColor(0x000000);

        // the option menu is only drawn while it is open
        if(state == SUBMENU)
        {
            menu.paint(graphicsContextG);
        }
    }

    public final void keyPressed(int keycode)
    {
        switch(state)
        {
            case MENU:
            {
                handleMenuKey(keycode);
                break;
            }

            case SUBMENU:
            {
                handleSubMenuKey(keycode);
                break;
            }
        }
    }

    private void handleMenuKey(int keycode)
    {
        int gameAction = 0;

        // These keys are consumed before getGameAction: * returns to menu 0 through the
        // controller, the rest do nothing.
        switch(keycode)
        {
            case KEY_NUM1:
            {
                return;
            }

            case KEY_NUM2:
            {
                return;
            }

            case KEY_NUM3:
            {
                return;
            }

            case KEY_NUM4:
            {
                return;
            }

            case KEY_NUM5:
            {
                return;
            }

            case KEY_NUM6:
            {
                return;
            }

            case KEY_NUM7:
            {
                return;
            }

            case KEY_NUM8:
            {
                return;
            }

            case KEY_NUM9:
            {
                return;
            }

            case KEY_NUM0:
            {
                return;
            }

            case KEY_POUND:
            {
                return;
            }

            case KEY_STAR:
            {
                controller.showMenu(0);
                return;
            }

            case -26:
            {
                return;
            }

            case -25:
            {
                return;
            }
        }

        // getGameAction throws IllegalArgumentException for a key code that is not valid; the key
        // is then logged and ignored.
        try
        {
            gameAction = this.getGameAction(keycode);
        }

        catch(Exception e)
        {
            System.err.println("Invalid KeyCode: " + keycode);
            return;
        }

        if(gameAction == UP)
        {

        }

        else if(gameAction == DOWN)
        {

        }

        else if(gameAction == LEFT)
        {
            // LEFT tells the controller to leave menu 3 before showing the main menu.
            controller.leaveMenu(3);
            controller.showMainMenu();
        }

        else if(gameAction == RIGHT)
        {

        }

        else if (gameAction == FIRE)
        {
            // FIRE opens the option menu; the repaint below draws it.
            state = SUBMENU;
        }

        repaint();
    }

    private void handleSubMenuKey(int keycode)
    {
        int gameAction = 0;

        // Same consumed keys as in MENU state, so * leaves to menu 0 even while the option menu is
        // open.
        switch(keycode)
        {
            case KEY_NUM1:
            {
                return;
            }

            case KEY_NUM2:
            {
                return;
            }

            case KEY_NUM3:
            {
                return;
            }

            case KEY_NUM4:
            {
                return;
            }

            case KEY_NUM5:
            {
                return;
            }

            case KEY_NUM6:
            {
                return;
            }

            case KEY_NUM7:
            {
                return;
            }

            case KEY_NUM8:
            {
                return;
            }

            case KEY_NUM9:
            {
                return;
            }

            case KEY_NUM0:
            {
                return;
            }

            case KEY_POUND:
            {
                return;
            }

            case KEY_STAR:
            {
                controller.showMenu(0);
                return;
            }

            case -26:
            {
                return;
            }

            case -25:
            {
                return;
            }
        }

        try
        {
            gameAction = this.getGameAction(keycode);
        }

        catch(Exception e)
        {
            System.err.println("Invalid KeyCode: " + keycode);
            return;
        }

        // Up and down move the highlight inside OptionMenu and redraw so the change shows at once.
        if(gameAction == UP)
        {
            menu.previousItem();
            repaint();
        }

        else if(gameAction == DOWN)
        {
            menu.nextItem();
            repaint();
        }

        else if(gameAction == LEFT)
        {
            controller.leaveMenu(3);
            controller.showMainMenu();
        }

        else if(gameAction == RIGHT)
        {

        }

        else if (gameAction == FIRE)
        {
            // FIRE closes the option menu and returns to the blank page; the highlighted entry is
            // not acted on here.
            state = MENU;
        }

        repaint();
    }
}
