package app.serial;

import app.io.StreamReader;
import app.io.StreamWriter;
import java.util.Date;

/**
 * Journal entry
 *
 */
class LogEntry {
    /**
     * Written last and read last. Other values print as "???".
     */
    byte level; // 1=ERR 2=MSG 3=WRN
    String objectName, objectDetail, exceptionDetail, exceptionName, comment;

    final Holder owner;

    /**
     * LogEntry
     * @param own journal
     */
    public LogEntry(Holder own) {
        owner = own;
    }

    /**
     * Read from stream
     *
     * @param in input stream
     */
    public void readFrom(StreamReader in) {
		// Field order must match writeTo exactly: five strings, then the level byte.
		objectName = in.readString();
		objectDetail = in.readString();
		exceptionDetail = in.readString();
		exceptionName = in.readString();
		comment = in.readString();
		level = in.readByte();
    }

    /**
     * Write to stream
     *
     * @param out output stream
     */
    public void writeTo(StreamWriter out) {
        out.writeString(objectName);
        out.writeString(objectDetail);
        out.writeString(exceptionDetail);
        out.writeString(exceptionName);
        out.writeString(comment);
        out.writeByte(level);
    }

    /**
     * To string
     */
    public String toString() {
        String out = ""; //$NON-NLS-1$
        String levelSt;
        switch (level) {
            case 1 : levelSt = "ERR--|\n"; break; //$NON-NLS-1$
            case 2 : levelSt = "MSG--|\n"; break; //$NON-NLS-1$
            case 3 : levelSt = "WRN--|\n"; break; //$NON-NLS-1$
            default : levelSt = "???--|\n"; break; //$NON-NLS-1$
        }
        out += levelSt;

        // This is the time of formatting, not of the entry; it is not stored in the stream.
        out += "     | Date      >>> " + new Date() + "\n"; //$NON-NLS-1$

        out += "     | Object    >>> " + objectName + "   >>>   " + objectDetail + "\n"; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        out += "     | Exception >>> " + exceptionName + "   >>>   " + exceptionDetail + "\n"; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        out += "     | Comment   >>> " + comment + "\n"; //$NON-NLS-1$
        return out;
    }
}
