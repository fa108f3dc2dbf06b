/*
 * Shows an editable form of the saved settings and writes changes back. The constructor loads a
 * fresh Preferences, and buildForm prefills each item from it. Submit checks the username and
 * password, copies every item into that Preferences object and calls writeRecords. It then returns
 * to controller menu 0 or, with no controller, to returnScreen. The form items are static, so each
 * new instance replaces the ones that earlier instances read from.
 */
package preference;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import alertUI.Alerts;

import main.MainMenu;

public final class SetupWizard extends Form implements CommandListener{
    static final Command submitCommand = new Command("Submit",Command.ITEM,3);
    static final Command backCommand = new Command("Back",Command.EXIT,1);
    private static TextField usernameField;
    private static TextField passwordField;
    private static TextField captureField;
    private static String[] phoneBrands = {"Sony Ericsson","Nokia","Motorola"};
    private static ChoiceGroup phoneBrandGroup;
    private static ChoiceGroup qualityGroup;
    private Displayable returnScreen;
    private Display display;
    private MainMenu controller;
    private Preferences preferences;
	public SetupWizard(Display display, MainMenu controller) {
		super("Setup Wizard");
		this.display = display;
		this.controller = controller;
		this.preferences = new Preferences();
		this.buildForm();
	}
	private void buildForm(){
        // The username shown here is the lowercased value from getUsername.
        usernameField = new TextField("Username", preferences.getUsername(), 128, TextField.ANY);
        passwordField = new TextField("Password", preferences.getPassword(), 128, TextField.PASSWORD);
        phoneBrandGroup = new ChoiceGroup("Phone Brand",ChoiceGroup.EXCLUSIVE,phoneBrands,null);
        captureField = new TextField("Capture Parameter", preferences.getCaptureParams(), 256, TextField.ANY);
        // The stored brand must equal one of the phoneBrands labels exactly to be preselected; any
        // other value leaves the group's default selection.
        if(preferences.getPhoneBrand().equals("Sony Ericsson")){
            phoneBrandGroup.setSelectedIndex(0, true);
        }else if(preferences.getPhoneBrand().equals("Nokia")){
            phoneBrandGroup.setSelectedIndex(1, true);
        }else if(preferences.getPhoneBrand().equals("Motorola")){
            phoneBrandGroup.setSelectedIndex(2, true);
        }
        String qualityText[] = {"Use High Quality Image"};
        // A MULTIPLE group with one item works as a single checkbox, and its index 0 holds the
        // quality flag.
        qualityGroup = new ChoiceGroup("Quality",ChoiceGroup.MULTIPLE,qualityText ,null);
        if(preferences.isHighQuality()){
            qualityGroup.setSelectedIndex(0,true);
        }else{
            qualityGroup.setSelectedIndex(0,false);
        }
        this.append(usernameField);
        this.append(passwordField);
        this.append("The following options require a restart of the program:");
        this.append(qualityGroup);
        this.append(phoneBrandGroup);
        this.append(captureField);
        this.addCommand(submitCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
	}
	public final void commandAction(Command com, Displayable display) {
		if (com.equals(submitCommand)){
	        this.submit();
	        return;
	    }
	    if (com.equals(backCommand)){
	    	// Back discards edits; nothing is written.
	    	if(this.controller!=null){
	    		this.controller.showMenu(0);
	    	}else{
	    		this.display.setCurrent(this.returnScreen);
	    	}
	    }
	}
	/**
	 * Checks run in order and stop at the first failure: the exact, case-sensitive name guest,
	 * then an empty name, then a password under four characters. So abc is rejected and abcd
	 * passes. Only when all checks pass are the settings saved and the screen left.
	 */
	private void submit(){
    	if(this.usernameField.getString().equals("guest")){
    		Alerts.showError(this.display,"Error", "Invalid Username: 'guest' account is now allowed");
    		return;
    	}else if(this.usernameField.getString().length() == 0){
    		Alerts.showError(this.display,"Error", "Please Enter a username");
    		return;
    	}else{
    		if(this.passwordField.getString().length() < 4){
    			Alerts.showError(this.display,"Error", "Invalid password: password is too short");
        		return;
    		}else{
        		this.saveSettings();
            	if(this.controller!=null){
            		this.controller.showMenu(0);
            	}else{
            		this.display.setCurrent(this.returnScreen);
            	}
    		}
    	}
	}
    private void saveSettings() {
    	this.preferences.setUsername(usernameField.getString());
    	this.preferences.setPassword(passwordField.getString());
    	// The brand is saved as its label text, which is what buildForm compares against the next
    	// time the wizard is opened.
    	this.preferences.setPhoneBrand(phoneBrandGroup.getString(phoneBrandGroup.getSelectedIndex()));
    	this.preferences.setCaptureParams(captureField.getString());
    	if(qualityGroup.isSelected(0)){
    		this.preferences.setHighQuality(true);
    	}else{
    		this.preferences.setHighQuality(false);
    	}
    	// writeRecords persists all six settings, so the server URL loaded at construction is
    	// rewritten unchanged.
    	this.preferences.writeRecords();
    }
}
