/*
 * Form with Submit and Back commands that handles its own commands. Back puts the Displayable
 * given at construction back on the display, and Submit returns without doing anything. The title
 * passed in is replaced at once by "Loading images...".
 */
package album;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form to submit image comments
 */
public final class SubmitForm extends Form implements CommandListener {
  private Command submitCommand;
  private Command backCommand;
  private Display display;
  private Displayable previous;
  
  public SubmitForm(String title, Display display, Displayable previous) {
    super(title);
    this.submitCommand = new Command("Submit", Command.OK, 1);
    this.backCommand = new Command("Back", Command.CANCEL, 1);
    this.addCommand(this.submitCommand);
    this.addCommand(this.backCommand);
    this.setCommandListener(this);
    this.display = display;
    this.previous = previous;
    this.setTitle("Loading images...");
  }

  public final void commandAction(Command cmd, Displayable d) {
    if(cmd.equals(this.submitCommand)) {
      return;
    }
    if(cmd.equals(this.backCommand)) {
      // When the form was opened by Fire on AlbumCanvas, previous is that canvas.
      display.setCurrent(this.previous);
      return;
    }
  }
  
  

}
