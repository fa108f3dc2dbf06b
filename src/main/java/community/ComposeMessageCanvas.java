/*
 * Shows a conversation (recipient header, title, author, then each reply) on a full-screen canvas
 * and lets the user type and send a reply in a TextBox. paint moves a shared y cursor down the
 * screen: drawBox, drawHeader and drawWrapped each advance it, and wrapText splits text into lines
 * that fit a width. scrollY, changed by the up and down keys, shifts the header text and all
 * wrapped text vertically. Sending checks the TextBox text, then calls the web service on a new
 * thread and reports the returned status with an alert.
 */
package community;

import alertUI.Alerts;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import ports.ConversationData;
import ports.WebService;

 public final class ComposeMessageCanvas extends Canvas implements CommandListener
{


private  Display  display;
private  Displayable  returnScreen;
/**
 * Holds the reply, at most 500 characters of any kind; it carries the back and send commands, and
 * this canvas receives them.
 */
private  TextBox  messageBox;
private  Command  cancelCommand = new Command("Cancel", Command.EXIT, 0);
private  Command  backCommand = new Command("Back", Command.BACK, 0);
private  Command  sendCommand = new Command("Send Message", Command.OK, 0);

private  int  marginX;
private  int  marginY;

private   Image icon;

private  Font titleFont;
private  Font bodyFont;

/**
 * Vertical drawing cursor shared by paint and its helpers; each helper leaves it just below what
 * it drew.
 */
private   int y = 0;
private   int iconY = 0;

/**
 * Scroll offset added to drawn text positions; it stays at or below 0 because the up key clamps
 * it, while the down key lowers it without a bound.
 */
private   int scrollY = 0;

private   ConversationData thread;
private   boolean debug = false;

public  ComposeMessageCanvas(Display display, Displayable displayable, Image logo, ConversationData data)
{
    setFullScreenMode(true);
    this.thread = data;
    this.display = display;
    this.returnScreen = displayable;
    this.marginX = 3;
    this.marginY = 3;
    this.iconY = 0;

    icon = logo;
    y = 0;

    messageBox = new TextBox("Type Your Message Here", "", 500, TextField.ANY);

    titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    bodyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    loadIcons();

    messageBox.addCommand(backCommand);
    messageBox.addCommand(sendCommand);
    messageBox.setCommandListener(this);


    if(debug)
    {
        System.out.println(thread);
    }
}

/**
 * A failure to read the image resource is shown as an error alert instead of being thrown out of
 * the constructor.
 */
private void loadIcons()
{
    try
    {
        Image mailOpen = Image.createImage("/chat/messaging.png");

        Image mailClosed = Image.createImage("/chat/messaging.png");
    }
    catch(Exception se)
    {
        Alerts.showError(display, "Error Extracting Icons", se.toString());
    }
}

/**
 *  method implements what should be painted
 *  @param g the current graphics context
 */
public final void paint(Graphics g)
{
    // y persists between repaints, so without this reset each paint would start below the previous
    // one.
    y =  0;                                                 //reset y

    int width = getWidth();

    // drawBox also moves y down by marginY, so the header rule is placed relative to y = 3.
    drawBox(g, 0, 0, getWidth(), getHeight(), marginX, marginY);    // with 0 for x and y,
                                                                        // draws the border

    drawHeader(g, ("To:" + thread.getRecipient()));

    y +=2;

    // Title and author wrap into width - 60 - marginX, the same right strip the header rule stops
    // short of; each call starts at the y left by the one before.
    drawWrapped(g, thread.getTitle(), marginX,
        width - 60 - marginX, y, 0x000000);

    drawWrapped(g, thread.getAuthor(), marginX,
        width - 60 - marginX, y, 0x3C4D81);

    // Replies start no higher than 60 + marginY; e.g. if the author ends at y = 40, y becomes 63,
    // then 66 after the next step.
    if( y < (60 + marginY) )
    {
      y = (60 + marginY);
    }

    y += marginY;

    // Each reply draws its sender in the header colour, then its text in black, both at full
    // width, with 3 extra pixels between replies.
    for(int i=0; i< thread.getReplyCount(); i++)
    {
        drawWrapped(g, thread.getReply(i).getSender(), marginX,
        width, y, 0x3C4D81);

        drawWrapped(g, thread.getReply(i).getText(), marginX,
        width, y, 0x000000);


        y += 3;
    }
}

/**
 * Paints the whole area, then an inner panel inset by oX and oY at the top-left and 3 pixels at
 * the canvas's bottom-right, leaving a coloured frame; it also moves the shared y down by marginY.
 */
private void drawBox(Graphics g, int x, int y, int width, int height, int oX, int oY)
{
    g.setColor(0xffffff);
    g.fillRect(x, y, width, height);

    g.setColor(0x1B9B);
    g.fillRect(x, y, width, height);

    g.setColor(0xEBF1F8);
    g.fillRect(x + oX, y + oY, getWidth() - oX - 3, getHeight() - oY - 3);

    this.y += marginY;
}

private void drawHeader(Graphics g, String headerLabel)
{
    g.setColor(0x3C4D81);

   if(icon != null)
    {
        g.drawImage(icon, getWidth() - marginX, marginY + iconY + scrollY, Graphics.RIGHT | Graphics.TOP);
    }

    g.setFont(titleFont);

    // The label sits at the top margin regardless of y, while the rule uses y, so the two line up
    // because paint calls drawBox first and leaves y at marginY.
    g.drawString(headerLabel, marginX, marginY + scrollY, Graphics.LEFT | Graphics.TOP);
    g.drawLine(marginX, y + titleFont.getBaselinePosition() + 4 + scrollY,
        getWidth() - marginX - 60, y + titleFont.getBaselinePosition() + 4 + scrollY);

    y += titleFont.getBaselinePosition() + 4;
}

public final void keyPressed(int keycode)
{
    int gameAction = 0;

    // Keys 1, # and * return to the previous screen; other digits are consumed with no effect; any
    // remaining key goes on to game-action handling.
    switch(keycode)
    {
        case KEY_NUM1:
        {
            display.setCurrent(returnScreen);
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
            display.setCurrent(returnScreen);
            return;
        }

        case KEY_STAR:
        {
            display.setCurrent(returnScreen);
            return;
        }

        default: break;
    }



    gameAction = this.getGameAction(keycode);

    if(gameAction == UP)
    {
        scrollY = scrollY + 10;
        scrollY = Math.min(0, scrollY);
    }

    else if(gameAction == DOWN)
    {
        scrollY = scrollY - 10;
    }

    else if(gameAction == LEFT)
    {
        display.setCurrent(returnScreen);
    }

    else if(gameAction == RIGHT)
    {

    }

    else if (gameAction == FIRE)
    {
        display.setCurrent(messageBox);
    }

    // device soft keys
    if(keycode == -6)
    {
        display.setCurrent(messageBox);
    }

    else if(keycode == -11)
    {
        display.setCurrent(returnScreen);
    }

    repaint();
}

public final void commandAction(Command c, Displayable d)
{
    // Back and cancel both take the user from the TextBox back to this canvas.
    if (c.equals(backCommand))
    {
        display.setCurrent(ComposeMessageCanvas.this);
    }

    else if (c.equals(cancelCommand))
    {
        display.setCurrent(ComposeMessageCanvas.this);
    }

    else if(c.equals(sendCommand))
    {
        // Text shorter than two characters is rejected with an error alert and nothing is sent.
        if( messageBox.getString().length() < 2)
        {
            Alerts.showError(display, "Message too Short!", "Please type at least one character");
            return;
        }

        // The web service call runs on its own thread so commandAction returns at once; the
        // display switches back to the canvas before the request is made.
        new Thread()
        {
            public void run()
            {
                WebService service = new WebService();

                getDisplay().setCurrent(ComposeMessageCanvas.this);

                int status = 0;

                // registerUser gets the recipient, thread id and typed text; status 0 shows a
                // confirmation quoting the message, 1 or 2 an authorization error, any other value
                // a connection error.
                if( (status = service.registerUser(getThread().getRecipient(), getThread().getThreadId(),
                    getMessageBox().getString())) == 0)
                {
                    String query = "Your Message:\n \"" + getMessageBox().getString() + "\"\n has been posted";
                    query = query + "\nYou will see the message after you refresh the page";

                    Alerts.showConfirmation(getDisplay(), "Message Sent", query);
                }

                else if( (status == 1) || (status == 2))
                {
                    Alerts.showError(getDisplay(), "Authorization Error!", "Please check your username and password");
                }

                else
                {
                    Alerts.showError(getDisplay(), "Connection or Server Error!", "Please check your network settings!");
                }
            }
        }.start();
    }
}

/**
 * Draws each line at its y plus scrollY, one bodyFont baseline below the last, then leaves y under
 * the last line so calls stack; empty text draws nothing and leaves y at start_y.
 */
private void drawWrapped(Graphics g, String text, int rectangle_x,
int rectangle_width, int start_y, int colour)
{
    int rectangle_y = start_y;

    g.setFont(bodyFont);
    g.setColor(colour);

    Vector portions = wrapText(text, rectangle_width);

    for(int i=0; i<portions.size(); i++)
    {
        g.drawString((String)portions.elementAt(i),
        rectangle_x, rectangle_y + scrollY, Graphics.LEFT | Graphics.TOP);

        rectangle_y += g.getFont().getBaselinePosition();
    }

    y = rectangle_y;
}

/**
 * A line grows one character at a time while narrower than width minus the width of "---". E.g.
 * with 6-pixel glyphs and width 60, line_width is 42, so a line stops at 7 characters; it is kept
 * as is if the text ends there or the next character is a space, otherwise "-" is appended.
 */
private Vector wrapText(String text, int width)
{
    int length = text.length();

    int line_width = width - bodyFont.stringWidth("---");

    int line_start = 0;
    int line_end = 0;

    Vector lines = new Vector();

    while(line_end < length)
    {
        while(bodyFont.substringWidth(text, line_start, line_end - line_start) < line_width)
        {
            line_end++;

            if(line_end >= length)
            {
                break;
            }
        }

        if(line_end == length)
        {
            lines.addElement(text.substring(line_start, line_end));
        }

        else if(text.substring(line_end, line_end + 1).equals(" "))
        {
            lines.addElement(text.substring(line_start, line_end));
        }

        else
        {
            lines.addElement(text.substring(line_start, line_end) + "-");
        }

        // The next line starts at the break character itself, so a space at a break begins the
        // following line.
        line_start = line_end;
    }

    return lines;
}

private ConversationData getThread()
{
    return thread;
}

private TextBox getMessageBox()
{
    return messageBox;
}

private Display getDisplay()
{
    return display;
}
}
