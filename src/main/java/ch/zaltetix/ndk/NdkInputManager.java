/*
 * Copies key and touch input into a Rect and a Point that the caller shares, under the caller's
 * semaphore so the reading side sees consistent values. init must supply these objects before any
 * input call.
 */
package ch.zaltetix.ndk;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.concurrent.Semaphore;

public class NdkInputManager {

	native public static void callNativeHandleCletKeyEvent(int _type, int _key);
	native public static void callNativeHandleCletEvent(int _action, int _x, int _y, int _w, int _h);

    private static Rect touch;
    private static Point key;

    private static Semaphore keySema;
	private static final int MV_POINTER_PRESS_EVENT = 2003;
	private static final int MV_POINTER_RELEASE_EVENT = 2004;

	private static boolean isDown = false;

	public static void init(Rect _touch, Point _key, Semaphore _semaphore) {
    	touch = _touch;
        key = _key;
        keySema = _semaphore;
    }

    public static void input(int _type, int _key) {
        boolean acquired = false;
        try {
            keySema.acquire();
            acquired = true;
            // While key.y holds 1112, new key events are dropped and the stored pair is kept.
            if (key.y != 1112) { // TODO change have to key code.
                key.x = _type;
                key.y = _key;
           }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Releases only after a successful acquire, so an interrupt while waiting does not add
            // an extra permit.
            if (acquired)
                keySema.release();
        }
    }

    public static void input(int _action, int _x, int _y, int _w, int _h){
    	boolean acquired = false;
    	try {
            keySema.acquire();
            acquired = true;
            // The touch action shares key.x with key events, and the rect's right and bottom
            // fields carry the width and height rather than edges.
            key.x = _action;
            touch.left = _x;
            touch.top = _y;
            touch.right = _w;
            touch.bottom = _h;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired)
                keySema.release();
        }
    }

	public static void input(MotionEvent _event, int _w, int _h) {
		int x = 0, y = 0;
		int size = _event.getPointerCount();
		// With two or more pointers, the position of the second pointer is sent instead of the
		// first.
		if (size > 1) {
			x = (int) _event.getX(1);
			y = (int) _event.getY(1);
		} else {
			x = (int) _event.getX();
			y = (int) _event.getY();
		}
		// Masking with ACTION_MASK keeps the action code and drops the pointer-index bits.
		input((_event.getAction() & MotionEvent.ACTION_MASK), x, y, _w, _h);
	}

}
