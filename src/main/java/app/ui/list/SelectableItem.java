/*
 * Base for list items that keeps alignment bits, a level from 0 to 2, offsets, an extra resource
 * index and visibility. handleEvent gives the canvas the extra resource, then handles SET_ALIGN
 * and SET_LEVEL requests aimed at this id or broadcast. readState and writeState store these
 * fields in a layout that depends on the stream version: a packed flag byte from 24, offsets from
 * 34, visibility from 48.
 */
package app.ui.list;

import app.monitor.GameEngine;
import app.config.AppConstants;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Request;
import app.value.ByteValue;
import app.value.StringValue;
import app.ui.Widget;

/*
 * Base for list items: alignment flags, level, offsets, an optional
 * extra index and visibility, all kept in the stream.
 */
abstract public class SelectableItem extends ItemBase{
	public int index = 0;
	public byte level = 2;
	public byte flagBits = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	protected int topHeight = 0;
	protected int bottomHeight = 0;
	public int extraIndex = 0;
	private boolean visible = true;
	
	abstract public Widget createTop();
	abstract public Widget createBottom();
	
	public int getTopHeight(){
		return topHeight;
	}
	public int getBottomHeight(){
		return bottomHeight;
	}
	
	
	/**
	 * The extra resource is set on the canvas before the superclass handles the event, so children
	 * draw with it.
	 */
	public void handleEvent(Request pos) {
		if(pos.view!=null)
			pos.view.canvas.setExtra(
					GameEngine.display.resources.get(extraIndex),extraIndex
			);
		super.handleEvent(pos);
		
		if((pos.kind==id)||(pos.kind==AppConstants.BROADCAST)){
			if(pos.code==AppConstants.SET_ALIGN){
				if(pos.value instanceof StringValue){
					String ppos = ((StringValue)pos.value).value;
					// first letter: horizontal alignment
					flagBits = 0;
					switch(ppos.charAt(0)){
						case 'L':
						case 'l':
							flagBits |= 0x01;
						case 'C':
						case 'c':
							flagBits |= 0x03;
						case 'R':
						case 'r':
							flagBits |= 0x02;
							break;
						default:
							break;
					}
					
					// second letter: vertical alignment
					switch(ppos.charAt(1)){
						case 'B':
						case 'b':
							break;
						case 'T':
						case 't':
							flagBits |= 0x04;
						case 'C':
						case 'c':
							flagBits |= 0x0c;
							break;
						default:
							return;
					}
					flagBits |= 0x08;
				}
			} else
			if(pos.code==AppConstants.SET_LEVEL){
				// Clamped to 0..2; for example, 5 becomes 2 and -1 becomes 0.
				if(pos.value instanceof ByteValue){
					level = ((ByteValue)pos.value).value;

					if(level<0) level = 0;
					if(level>2) level = 2;
				}
			}
		}
	}

	public void readState(StreamReader reader) {
		super.readState(reader);

		if(reader.version>=24){
			// low 4 bits: alignment, next 2 bits: level, bit 6: extra index follows
			byte flags = reader.readByte();
			flagBits = (byte)(flags&0x0f);
			level = (byte)((flags>>4)&0x03);
			if((flags>>6)>0)
				extraIndex = reader.readInt();
		} else {
			// Streams older than 24 store the flags as an int and the level as its own byte, with
			// no extra index.
			flagBits = (byte)reader.readInt();
			level = reader.readByte();
		}
		if(reader.version>=34) {
			offsetX = reader.readInt();
			offsetY = reader.readInt();
		}
		if(reader.version>=48) {
			visible = reader.readBoolean();
		}
	}

	public void writeState(StreamWriter writer) {
		super.writeState(writer);
		
		if(writer.version>=24){
			// Bit 6 is written only for a non-zero extra index; otherwise the reader skips the int
			// and keeps its default of 0. For example, flags 3 and level 2 give 0x23.
			if(extraIndex!=0){
				writer.writeByte((flagBits)|(level<<4)|0x40);
				writer.writeInt(extraIndex);
			} else
				writer.writeByte((flagBits)|(level<<4));
		}
		else {
			writer.writeInt(flagBits);
			writer.writeByte(level);
		}
		if(writer.version>=34) {
			writer.writeInt(offsetX);
			writer.writeInt(offsetY);
		}
		if(writer.version>=48) {
			writer.writeBoolean(visible);
		}
	}

	public boolean isVisible(){
		return visible;
	}
}
