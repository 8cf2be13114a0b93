package app.storage;

import app.serial.Request;

/** A store that answers the requests of its kind: process puts the answer in request.name */
public abstract class CacheBase {
	/** Kind of the requests this store answers */
	public final int id;

	public CacheBase(int id) {
		this.id = id;
	}

	/**
	 * Writes the answer into request.name for the caller to read back.
	 */
	public abstract void process(Request request);
}
