/*
 * Keeps the ten most recent story titles as byte arrays in a Vector, oldest at index 0 and newest
 * at the end, and persists them as ten records in the RMS store "storyHistory". The constructor
 * loads those records or, when fewer than ten exist, fills ten placeholder entries in memory only.
 * addEntry reorders or rotates the list, getEntries returns it newest first, and saveRecords
 * rewrites the store.
 */
package preference;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class StoryHistory {
	private Vector entries;
	private boolean verbose = false;
	public StoryHistory(){
		this.entries = new Vector();
		this.openHistoryStore();
	}
	private void openHistoryStore(){
        RecordStore rs;
        try {
			rs = RecordStore.openRecordStore("storyHistory", true);
			if (rs.getNumRecords() < 10) {
				this.fillEmptyRecords();
	        }else{
	        	this.loadRecords(rs);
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
	private void fillEmptyRecords() {
		for(int i=0;i<10;i++){
			this.entries.addElement((new String("( empty record )")).getBytes());
		}
	}
	public final void addEntry(String title){
		String temp;
		// A title already present moves to the end without changing the count; for example, adding
		// C to A..J gives A, B, D..J, C. Otherwise the oldest entry is dropped to make room,
		// keeping exactly ten.
		for(int i=0;i<10;i++){
			temp = new String((byte[])this.entries.elementAt(i));
			if (temp.equals(title)) {
				//for those exist, remove the old one, add on new title
				entries.removeElementAt(i);
				entries.addElement(title.getBytes());
				return;
			}
		}
		// add a new one by popping oldest entry
		this.pushEntry(title.getBytes());
	}
	private byte[] getEntry(int i) {
		return (byte[])this.entries.elementAt(i);
	}
	public final String[] getEntries(){
		String[] result = new String[this.entries.size()];
		int j=0;
		// Walks backwards so that result[0] is the newest title.
		for(int i=this.entries.size()-1;i>=0;i--){
			result[j] = new String((byte[])this.entries.elementAt(i));
			j++;
		}
		return result;
	}
	private void pushEntry(byte[] entry) {
		this.entries.removeElementAt(0);
		this.entries.addElement(entry);
	}
	private void loadRecords(RecordStore rs){
		try {
			byte[] buffer;
			for(int i=1;i<=10;i++){
				buffer = new byte[rs.getRecordSize(i)];
				rs.getRecord(i, buffer, 0);
				entries.addElement(buffer);
				if(this.verbose){
					System.err.println(new String(buffer));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public final void saveRecords(){
		RecordStore rs = null;
		// Deleting and recreating the store makes the ten records take IDs 1 to 10 in list order,
		// matching what loadRecords reads.
		try{
			RecordStore.deleteRecordStore("storyHistory");
		}catch(Exception e){}
		try {
			rs = RecordStore.openRecordStore("storyHistory", true);
			for(int i=0;i<10;i++){
				rs.addRecord(this.getEntry(i),0,this.getEntry(i).length);
				if(this.verbose){
					System.err.println(new String(this.getEntry(i)));
				}
			};
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			try{ rs.closeRecordStore(); }catch(Exception ce){}
		}
	}
}
