/*
 * Public, mutable action, x, y, w and h values of one touch event.
 */
package ch.zaltetix.world;

public class ChTouchEvent{
	public int action;
	public int x;
	public int y;
	public int w;
	public int h;

	public ChTouchEvent(int _action, int _x, int _y, int _w, int _h) {
		action = _action;
		x = _x;
		y = _y;
		w = _w;
		h = _h;
	}
}
