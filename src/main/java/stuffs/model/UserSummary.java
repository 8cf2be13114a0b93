/*
 * A name and status pair that reads and writes itself as two strings, in that order, in the app's
 * stream format.
 */
package stuffs.model;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Streamable;

import java.io.Serializable;

public class UserSummary implements Streamable, Serializable{
	private String name;
	private String status;
	

	public UserSummary() {
		name=null;
		status="unknown";
	}
	
	/**
	 * Builds the object straight from a stream; read catches its own errors, so a failed read
	 * leaves unread fields null instead of throwing.
	 */
	public UserSummary(StreamReader r) {
		try{
            read(r);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public void read(StreamReader r) {
		try{
		this.name = r.readString();
		this.status= r.readString();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void write(StreamWriter w) {
		try{
		w.writeString(name);
		w.writeString(status);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
