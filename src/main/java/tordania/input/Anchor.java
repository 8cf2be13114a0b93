/*
 * Names the screen point that a touch control positions itself from.
 */
package tordania.input;

public enum Anchor
{
	Center(0),
	UpperLeft(1),
	UpperRight(2),
	LowerLeft(3),
	LowerRight(4);

	private int code = 0;

	private Anchor(int code)
	{
		this.code = code;
	}
}
