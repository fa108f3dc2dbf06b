/*
 * Stores six user settings in the RMS record store "Preferences", one record each in a fixed
 * order: 1 server URL, 2 username, 3 a one-byte quality flag, 4 password, 5 phone brand, 6 capture
 * parameters. Construction opens or creates the store, then either reads those records or, when
 * fewer than six exist, fills in defaults in memory without writing them. Setters change only the
 * in-memory values. writeRecords must be called to persist them, and it rebuilds the whole store
 * so the record IDs match the positions readRecords reads.
 */
package preference;

import javax.microedition.rms.RecordStore;

public final class Preferences {
    private String serverUrl;
    private String username;
    private String password;
    private String phoneBrand;
    private String captureParams;
    private boolean highQuality;
    private boolean verbose = false;
	public Preferences(){
		this.initPreferences();
	}
	private void initPreferences(){
        RecordStore rs;
        try {
			rs = RecordStore.openRecordStore("Preferences", true);
			// A store with fewer than six records, such as a newly created empty one, cannot
			// supply every record ID from 1 to 6, so defaults are used instead.
			if (rs.getNumRecords() < 6) {
	            this.setDefaults();
	        }else{
	        	this.readRecords(rs);
	        }
			if(this.verbose){
				System.out.println("There are " + rs.getNumRecords() + "records");
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Initialize Error-Cannot open Record Store");
		}
	}
	public final void reload(){
        RecordStore rs;
        try {
			rs = RecordStore.openRecordStore("Preferences", true);
			if (rs.getNumRecords() < 0) {
	            this.setDefaults();
	        }else{
	        	this.readRecords(rs);
	        }
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The server.url system property, when set, overrides the built-in server address; every other
	 * default is fixed.
	 */
	private void setDefaults(){
		this.serverUrl = "203.0.113.10";
		if(System.getProperty("server.url") != null){
			this.serverUrl = System.getProperty("server.url");
		}
		this.username = "guest";
		this.password = "";
		this.phoneBrand = "Nokia";
		this.highQuality = false;
		this.captureParams = "encoding=jpeg&width=480&height=640";
	}
	/**
	 * Records are read by ID position, so the order here must match the order of the addRecord
	 * calls in writeRecords. All six reads happen before any field is assigned, so a failed read
	 * leaves every field unchanged.
	 */
	private void readRecords(RecordStore rs){
		try {
			byte[] readBytesUrl = new byte[rs.getRecordSize(1)];
			byte[] readBytesUser = new byte[rs.getRecordSize(2)];
			byte[] readBytesQuality = new byte[1];
			byte[] readBytesPassword = new byte[rs.getRecordSize(4)];
			byte[] readBytesPhoneBrand = new byte[rs.getRecordSize(5)];
			byte[] readBytesCapture = new byte[rs.getRecordSize(6)];
			rs.getRecord(1, readBytesUrl, 0);
			rs.getRecord(2, readBytesUser, 0);
			rs.getRecord(3, readBytesQuality, 0);
			rs.getRecord(4, readBytesPassword, 0);
			rs.getRecord(5, readBytesPhoneBrand, 0);
			rs.getRecord(6, readBytesCapture, 0);
			//common assignment
			this.serverUrl = new String(readBytesUrl);
			this.username = new String(readBytesUser);
			this.password = new String(readBytesPassword);
			this.phoneBrand = new String(readBytesPhoneBrand);
			this.captureParams = new String(readBytesCapture);
			// Only a stored byte of 1 means high quality; 0 or any other value reads as false.
			if(readBytesQuality[0] == 1){
				this.highQuality = true;
			}else{
				this.highQuality = false;
			}
			if(this.verbose){
				System.out.println("Loading Pref:");
				System.out.println("Server URL" + this.serverUrl);
				System.out.println("Username" + this.username);
				System.out.println("Password" + "****");
				System.out.println("phoneBrand" + this.phoneBrand);
				System.out.println("capturePara" + this.captureParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public final void writeRecords(){
		RecordStore rs = null;
		// Deleting first resets the store, so the six new records get IDs 1 through 6 again. The
		// failure when no store exists yet is ignored.
		try{
			RecordStore.deleteRecordStore("Preferences");
		}catch(Exception e){}
		try {
			rs = RecordStore.openRecordStore("Preferences", true);
			// Strings are encoded with getBytes, using the same platform default encoding that new
			// String uses in readRecords.
			byte[] writeBytesUrl = this.serverUrl.getBytes();
			byte[] writeBytesUser = this.username.getBytes();
			byte[] writeBytesQuality = new byte[1];
			byte[] writeBytesPassword= this.password.getBytes();
			byte[] writeBytesCapture= this.captureParams.getBytes();
			byte[] writeBytesPhoneBrand = this.phoneBrand.getBytes();
			if(this.highQuality){
				writeBytesQuality[0] = 1;
			}else{
				writeBytesQuality[0] = 0;
			}
			rs.addRecord(writeBytesUrl,0, writeBytesUrl.length);
			rs.addRecord(writeBytesUser,0, writeBytesUser.length);
			rs.addRecord(writeBytesQuality,0,writeBytesQuality.length);
			rs.addRecord(writeBytesPassword,0, writeBytesPassword.length);
			rs.addRecord(writeBytesPhoneBrand,0, writeBytesPhoneBrand.length);
			rs.addRecord(writeBytesCapture,0, writeBytesCapture.length);
			if(this.verbose){
				System.out.println("Saving Pref:");
				System.out.println("Server URL" + this.serverUrl);
				System.out.println("Username" + this.username);
				System.out.println("Password" + "****");
				System.out.println("phoneBrand" + this.phoneBrand);
				System.out.println("capturePara" + this.captureParams);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			// If opening failed, rs is still null, and this close attempt fails inside its own
			// catch.
			try{ rs.closeRecordStore(); }catch(Exception ce){}
		}
	}
    public final boolean isHighQuality() {
        return this.highQuality;
    }
    public final void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }
    public final String getPassword() {
        return this.password;
    }
    public final void setPassword(String password) {
        this.password = password;
    }
    public final String getPhoneBrand() {
        return this.phoneBrand;
    }
    public final void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }
    public final String getServerUrl() {
        return this.serverUrl;
    }
    public final String getUsername() {
        // The lowercased form is returned, but the stored value keeps its original case and
        // writeRecords writes it that way.
        return this.username.toLowerCase();
    }
    public final void setUsername(String username) {
        this.username = username;
    }
    public final String getCaptureParams() {
        return this.captureParams;
    }
    public final void setCaptureParams(String captureParams) {
        this.captureParams = captureParams;
    }
}
