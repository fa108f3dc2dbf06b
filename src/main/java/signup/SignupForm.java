/*
 * Registers a new account from a form holding a username, password, confirmation and email.
 * Register validates locally, then a background thread sends the four fields and a device
 * description string to WebService.signUpRequest. A reply starting with "Transaction Success"
 * stores the username and password in Preferences and moves to the main menu, while any other
 * reply is shown as an error. Exit and Already A Member leave menu 10 and show menu 0 or 6. The
 * package-private static accessors at the end let the anonymous thread reach the form's private
 * state.
 */
package signup;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import alertUI.Alerts;

import main.MainMenu;

import ports.WebService;

import preference.Preferences;

public final class SignupForm extends Form implements CommandListener {
    static final Command registerCommand = new Command("Register",Command.OK,1);
    static final Command alreadyMemberCommand = new Command("Already A Member",Command.EXIT,1);
    static final Command exitCommand = new Command("Exit",Command.EXIT,2);
    private static TextField usernameField;
    private static TextField passwordField;
    private static TextField confirmField;
    private static TextField emailField;
    /**
     * Built once by collectSystemInfo in the constructor and sent with every sign-up request.
     */
    private String phoneInfo = "";
    private Display display;
    private MainMenu controller;
    private WebService transactionPort;
    private Preferences preferences;
	public SignupForm(Display display, MainMenu controller) {
		super("Create New Account");
		this.display = display;
		this.controller = controller;
		this.preferences = new Preferences();
		this.transactionPort = new WebService();
		this.buildForm();
		this.collectSystemInfo();
	}
	private void buildForm(){
        usernameField = new TextField("Username", "", 128, TextField.ANY);
        // The password and confirmation fields use ANY, so their text is shown in the clear.
        passwordField = new TextField("Password", "", 128, TextField.ANY);
        confirmField = new TextField("Confirm Password", "", 128, TextField.ANY);
        emailField = new TextField("Email Address", "", 128, TextField.EMAILADDR);
        this.append("Welcome to Glogger! You can register here or if you already have an account, please select \"Already A Member\"");
        this.append(usernameField);
        this.append(passwordField);
        this.append(confirmField);
        this.append(emailField);
        this.addCommand(registerCommand);
        this.addCommand(alreadyMemberCommand);
        this.addCommand(exitCommand);
        this.setCommandListener(this);
	}
	public final void commandAction(Command com, Displayable display) {
		if (com.equals(registerCommand)){
	        this.submitRegistration();
	        return;
	    }
		// Without a controller, these commands do nothing.
		if (com.equals(exitCommand)){
	    	//main screen must be initiated
			if(this.controller!=null){
				this.controller.leaveMenu(10);
				this.controller.showMenu(0);
			}
	        return;
	    }
	    if (com.equals(alreadyMemberCommand)){
	    	//main screen must be initiated
			if(this.controller!=null){
				this.controller.leaveMenu(10);
				this.controller.showMenu(6);
			}
	        return;
	    }
	}
	/**
	 * Local checks stop at the first failure: the exact name guest, then an empty name, then a
	 * password under four characters. The confirmation field is not compared here; it is sent to
	 * the server along with the password.
	 */
	private void submitRegistration() {
		if(this.usernameField.getString().equals("guest")){
			Alerts.showError(this.display,"Error", "Invalid Username: 'guest' account is now allowed");
	    	return;
		}
	    if(this.usernameField.getString().length() == 0){
	    	Alerts.showError(this.display,"Error", "Please Enter a username");
	    	return;
	    }
	    if(this.passwordField.getString().length() < 4){
	    	Alerts.showError(this.display,"Error", "Invalid password: password is too short");
	    	return;
	    }
	    // The network call runs on its own thread so the command handler returns at once, and the
	    // title changes report progress meanwhile.
	    new Thread(){
			public void run() {
				SignupForm.this.setTitle("Connecting to Server...");
				String result = WebService.signUpRequest(SignupForm.getUsernameField().getString(), SignupForm.getPasswordField().getString(), SignupForm.getConfirmField().getString(), SignupForm.getEmailField().getString(), SignupForm.getPhoneInfo(SignupForm.this));
				SignupForm.this.setTitle("Transaction Completed...");
			    // A null reply gets its own alert, separate from an error message returned by the
			    // server.
			    if(result == null){
			    	Alerts.showError(SignupForm.getDisplay(SignupForm.this),"Transaction Error", "Dead?");
			    	return;
			    }
			    // indexOf equal to 0 means the reply begins with the success text. Any other
			    // reply, including one that contains that text only later, is shown as an error
			    // below.
			    if(result.indexOf("Transaction Success")==0){
					SignupForm.callSavePreferences(SignupForm.this);
					SignupForm.this.setTitle("Transaction Success");
					try{
						// The pause keeps the success title visible for two seconds before the
						// screen changes.
						Thread.sleep(2000);
					}catch(Exception e){}
					//main screen must be initiated
					SignupForm.getController(SignupForm.this).leaveMenu(10);
					SignupForm.getController(SignupForm.this).showMainMenu();
					return;
			    }
			    Alerts.showError(SignupForm.getDisplay(SignupForm.this),"Transaction Error", result);
			}
	    }.start();
	}
	/**
	 * Only cldcProperties and mmapiProperties are read. Values are joined with no separators after
	 * the CLDC: and MMAPI: markers. An unset property adds the text null, because
	 * System.getProperty returns null and string concatenation writes it as null.
	 */
	private void collectSystemInfo() {
		this.phoneInfo = this.phoneInfo + "CLDC:";
		for (int i=0;i<cldcProperties.length;i++){
			this.phoneInfo = this.phoneInfo+System.getProperty(cldcProperties[i]);
		}
		this.phoneInfo = this.phoneInfo + "MMAPI:";
		for (int i=0;i<mmapiProperties.length;i++){
			this.phoneInfo = this.phoneInfo+System.getProperty(mmapiProperties[i]);
		}
	}
	/**
	 * Only the username and password are set here. The other four settings keep what this
	 * Preferences object loaded at construction, and writeRecords writes all six.
	 */
	private void savePreferences(){
		this.preferences.setUsername(this.usernameField.getString());
		this.preferences.setPassword(this.passwordField.getString());
		this.preferences.writeRecords();
	}
	private static final String[] packageNames = {"CLDC&MIDP","Optional packages","MMAPI","Bluetooth API","FileConnection API",
			"WMA","SATSA","Other"};
	private static final String[] cldcProperties = {"microedition.profiles", "microedition.configuration","microedition.locale","microedition.platform"
		,"microedition.encoding","microedition.commports","microedition.hostname","microedition.jtwi.version"};
	private static final String[] optionalProperties = {"microedition.media.version","microedition.pim.version",
		"microedition.io.file.FileConnection.version","microedition.m3g.version","microedition.location.version",
		"microedition.global.version","microedition.chapi.version","microedition.sip.version"};
	private static final String[] mmapiProperties = {"supports.mixing","supports.audio.capture","supports.video.capture",
		"supports.recording","audio.encodings","video.encodings","video.snapshot.encodings","streamable.contents"};

	private static final String[] bluetoothProperties = {"bluetooth.api.version","bluetooth.l2cap.receiveMTU.max","bluetooth.connected.devices"+
		".max","bluetooth.connected.inquiry","bluetooth.connected.page","bluetooth.connected.inquiry.scan","bluetooth.connected."+
		"page.scan","bluetooth.master.switch","bluetooth.sd.trans.max","bluetooth.sd.attr.retrievable.max"};

	private static final String[] fileconnProperties = {"fileconn.dir.photos", "fileconn.dir.videos","fileconn.dir.tones",
			"fileconn.dir.memorycard","fileconn.dir.private","fileconn.dir.photos.name","fileconn.dir.videos.name",
			"fileconn.dir.tones.name","fileconn.dir.memorycard.name","file.separator"};

	private static final String[] wmaProperties = {"wireless.messaging.sms.smsc"};

	private static final String[] satsaProperties = {"microedition.smartcardslots"};

	private static final String[] nokiaExtensions = {"com.nokia.mid.dateformat","com.nokia.mid.timeformat",
			"com.nokia.network.access","com.nokia.mid.imei"};

	/**
	 * Returns the shared static field, so it reads whichever form instance was built last.
	 */
	static TextField getUsernameField() {
		return usernameField;
	}
	static TextField getPasswordField() {
		return passwordField;
	}
	static TextField getConfirmField() {
		return confirmField;
	}
	static TextField getEmailField() {
		return emailField;
	}
	static String getPhoneInfo(SignupForm signupForm) {
		return signupForm.phoneInfo;
	}
	static Display getDisplay(SignupForm signupForm) {
		return signupForm.display;
	}
	static void callSavePreferences(SignupForm signupForm) {
		signupForm.savePreferences();
	}
	static MainMenu getController(SignupForm signupForm) {
		return signupForm.controller;
	}
}
