/*
 * An axis-aligned rectangle stored by its centre and full size, used to test touch points.
 */
package tordania.input;

import tordania.math.Vector2;

public class Hitbox
{
    private Vector2 size = new Vector2();
    private Vector2 position = new Vector2();

    public void setSize(float w, float h)
    {
        size.x = w;
        size.y = h;
    }

    public void setPosition(float x, float y)
    {
        position.x = x;
        position.y = y;
    }

    /**
     * The bounds are strict, so with centre (100, 100) and size 50 a point must lie strictly
     * between 75 and 125 on both axes; a point exactly on an edge misses.
     */
    public boolean contains(float x, float y)
    {
        return (x < position.x + size.x / 2) &&
                (x > position.x - size.x / 2) &&
                (y < position.y + size.y / 2) &&
                (y > position.y - size.y / 2);
    }
}
