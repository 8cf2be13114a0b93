/*
 * Holds one sorted-table entry: its value and id bytes and its read position.
 */
package Platform.widget;

class SortKey
{
	SortKey(byte value, byte id, char offset) {
		this.value = value; this.id = id; this.offset = offset;
	}

	public  byte value; 
	public  byte id;
	public char offset;
	
}
