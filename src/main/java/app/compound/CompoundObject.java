package app.compound;

import app.serial.Streamable;

/**
 * An object ObjectCodec writes by its class (ID 102, see CompoundCodec) instead of a type ID;
 * it needs a public no-argument constructor.
 */
public interface CompoundObject extends Streamable {
}
