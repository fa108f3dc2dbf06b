/*
 * Collects a story's title and caption and offers a second form listing saved titles from
 * StoryHistory. Save adds the title to the history and returns to the previous screen, Cancel
 * restores the values captured by saveFields, and Load copies a chosen history entry into the
 * title field. Both commandAction overloads dispatch the same commands, one for form commands and
 * one for button items.
 */
package cameraUI;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import preference.StoryHistory;

/**
 * This class is a form used for the information that camera canvas list can not show including title and captions
 */

public final class StoryForm extends Form implements CommandListener, ItemCommandListener {
    private Command okCommand;
    private Command loadHistoryCommand;
    private Command loadCommand;
    private Command cancelCommand;
    private Command cancelOldCommand;
    private Form oldStoryForm;
    /**
     * Title input is limited to 80 characters and caption input to 250.
     */
    private TextField titleField;
    private TextField captionField;
    private StringItem saveItem;
    private ChoiceGroup historyChoice;
    private StringItem historyItem;
    /**
     * Position of historyChoice inside oldStoryForm, kept so saveToHistory can swap in a rebuilt
     * group.
     */
    private int historyIndex = 0;
    private StoryHistory history;
    private Displayable previousScreen;
    private Display display;
    /**
     * Snapshot written by saveFields and written back to the fields on Cancel.
     */
    private String savedTitle = "";
    private String savedCaption = "";

    public StoryForm(String title, Display display,Displayable previousScreen) {
        super(title);
        this.display = display;
        this.previousScreen = previousScreen;
        titleField = new TextField("New Story Title: ", "", 80, TextField.ANY);
        captionField = new TextField("Captions:","",250,TextField.ANY);
        loadHistoryCommand = new Command("Load History", Command.ITEM, 1);
        cancelCommand = new Command("Cancel", Command.EXIT, 2);
        okCommand = new Command("Ok", Command.ITEM, 1);
        loadCommand = new Command("Load", Command.OK, 1);
        cancelOldCommand = new Command("Cancel", Command.EXIT, 1);
        // Both buttons send their default command to commandAction(Command, Item).
        historyItem = new StringItem("History:","Load",Item.BUTTON);
        historyItem.setDefaultCommand(loadHistoryCommand);
        historyItem.setItemCommandListener(this);
        saveItem = new StringItem("","Save",Item.BUTTON);
        saveItem.setDefaultCommand(okCommand);
        saveItem.setItemCommandListener(this);
        
        history = new StoryHistory();

        oldStoryForm = new Form("Old Story Title");
        // Built from the history entries at construction; saveToHistory replaces it after each
        // stored title.
        historyChoice = new ChoiceGroup("Exclusive", ChoiceGroup.EXCLUSIVE, history.getEntries(), null);

        historyIndex = oldStoryForm.append(historyChoice);
        oldStoryForm.addCommand(loadCommand);
        oldStoryForm.addCommand(cancelOldCommand);
        oldStoryForm.setCommandListener(this);
        
        this.setCommandListener(this);
        
        this.append(titleField);
        this.append(historyItem);
        this.append(captionField);
        this.append(saveItem);
        this.addCommand(cancelCommand);
    }

    /**
     * Called just before the form is shown, so Cancel discards only the edits made since then.
     */
    public final void saveFields() {
        savedTitle = titleField.getString();
        savedCaption = captionField.getString();
    }

    public final void commandAction(Command c, Displayable s) {
    // Handle options
        if (c.equals(cancelCommand)) {
            titleField.setString(savedTitle);
            captionField.setString(savedCaption);
            display.setCurrent(previousScreen);
        }else if(c.equals(okCommand)){
            saveToHistory();
            display.setCurrent(previousScreen);
        }else if(c.equals(loadHistoryCommand)){
            display.setCurrent(oldStoryForm);
        }else if(c.equals(loadCommand))
        {
    // Set the title field to last selected history record
        
            int index = historyChoice.getSelectedIndex();
            String selectedString = historyChoice.getString(index);
            // The placeholder entry is not copied into the title.
            if (!selectedString.equals("( empty record )")) {
                titleField.setString(selectedString);
            }
            display.setCurrent(this);
        }else if(c.equals(cancelOldCommand)){
            display.setCurrent(this);
        }
    }
    
    public final String getTitle(){
        return titleField.getString();
    }

    public final String getCaption(){
        return captionField.getString();
    }

    /**
     * Handles the History and Save buttons; the branches mirror the form handler so both paths end
     * on the same screens.
     */
    public final void commandAction(Command c, Item item) {
        if(c.equals(loadHistoryCommand)){
            display.setCurrent(oldStoryForm);
        }
        else if(c.equals(loadCommand))
        {
            // Set the title field to last selected history record
        
            int index = historyChoice.getSelectedIndex();
            
            String selectedString = historyChoice.getString(index);
            if (!selectedString.equals("( empty record )")) {
                titleField.setString(selectedString);
            }
            titleField.setString(selectedString);
            display.setCurrent(this);

        }
        else if(c.equals(cancelOldCommand)){
            display.setCurrent(this);
        }
        else if(c.equals(okCommand))
        {
            saveToHistory();
            display.setCurrent(previousScreen);
        }
    }
    
    /**
     * Only titles longer than 3 characters are stored, e.g. "Cats" but not "Cat", though an upload
     * accepts 3. The entry is persisted and the choice group rebuilt so the list shows it.
     */
    private void saveToHistory(){
        if(titleField.getString().length() >3){
        // Save history
            history.addEntry(titleField.getString());
            history.saveRecords();

        // Rebuild history choice group
            historyChoice = new ChoiceGroup("Title History", ChoiceGroup.EXCLUSIVE, history.getEntries(), null);
            // The old group is deleted before the new one is appended, so the form holds one list
            // and historyIndex points to it for the next save.
            oldStoryForm.delete(historyIndex);
            historyIndex = oldStoryForm.append(historyChoice);
        }
    }
}
