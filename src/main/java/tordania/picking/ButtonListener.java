package tordania.picking;

/**
 * Receives a tap on one of the login scene's signs.
 */
public interface ButtonListener {

	/**
	 * Takes no arguments, so each sign needs its own listener to tell taps apart.
	 */
	void onClick();
}
