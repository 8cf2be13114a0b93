/*
 * Wire form of a versioned, titled list of UserSummary entries. read and write use the same field
 * order: version, title, count, then each entry.
 */
package stuffs.model;

import app.serial.Streamable;
import app.io.StreamReader;
import app.io.StreamWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemList implements Streamable,Serializable{
	
	private int version=-1;
	private String title=null;
	
	private List<UserSummary> entries = new ArrayList<UserSummary>();

	@Override
	public void read(StreamReader r) {
		try{
			this.version = r.readInt();
			this.title= r.readString();
			// Replaces the list rather than appending, so reading twice into one object does not
			// duplicate entries; if an exception stops the read partway, the entries read so far
			// remain.
			entries = new ArrayList<UserSummary>();
			int entriesSize = r.readInt();
			for(int i=0;i<entriesSize;i++){
				this.entries.add(new UserSummary(r));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void write(StreamWriter w) {
		try{
			w.writeInt(version);
			w.writeString(title);
			
			int ssize = entries.size();
			w.writeInt(ssize);
			for(int i=0;i<ssize;i++){
				entries.get(i).write(w);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
