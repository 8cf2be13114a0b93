package app;

import app.serial.Streamable;

/** Base of the small streamable data objects */
public abstract class BaseObject implements Streamable {
}
