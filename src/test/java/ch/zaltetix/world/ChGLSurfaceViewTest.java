/*
 * Checks the game view's renderer and touch path without a device GL: a reflection proxy
 * implements GL10 and logs each call. Touches given to the activity wait in NdkInputManager until
 * the next onDrawFrame hands them to native ahead of its timercallback. Keys from native are kept
 * in the static Point key of NdkInputManager, read here by reflection.
 */
package ch.zaltetix.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import ch.zaltetix.ndk.NativeShadows;
import ch.zaltetix.ndk.NdkInputManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChGLSurfaceViewTest {
	private ZaltetixWorldActivity activity;
	private ChGLSurfaceView view;
	/** What the renderer asks of the device's GL, one call a line. */
	private final List<String> glCalls = new ArrayList<String>();
	/**
	 * Each GL10 call is logged as its name followed by Arrays.toString of its arguments, such as
	 * "glViewport[0, 0, 800, 1]", and answers null.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> {
				glCalls.add(method.getName() + Arrays.toString(args));
				return null;
			});

	@Before
	public void startGame() throws Exception {
		activity = GameRunner.start().get();
		// The game view is the first child of the content frame, as the activity test also
		// requires.
		view = (ChGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		NativeShadows.calls.clear();
	}

	private static Point sharedKey() throws ReflectiveOperationException {
		// The field is private and static, so it is read by reflection; the Point returned is the
		// live object the input code uses.
		Field key = NdkInputManager.class.getDeclaredField("key");
		key.setAccessible(true);
		return (Point) key.get(null);
	}

	private static MotionEvent touch(int action, float... xy) {
		// xy holds one x, y pair per pointer, and pointer i gets id i.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void eachTouchReachesNativeOnceOnTheNextFrame() throws Exception {
		view.onDrawFrame(gl);
		assertEquals(Arrays.asList("timercallback"), NativeShadows.calls);
		NativeShadows.calls.clear();

		activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 20));
		view.onDrawFrame(gl);
		// The action carries pointer index 1 in its upper bits; native must receive the plain
		// ACTION_POINTER_DOWN code 5 with pointer 1's coordinates 30, 40.
		activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		view.onDrawFrame(gl);
		view.onDrawFrame(gl);

		// Each touch reaches native once, just before the timercallback of the frame after it; the
		// third frame sends none. Action 2 is ACTION_MOVE.
		assertEquals(Arrays.asList("event [2, 10, 20, 320, 470]", "timercallback",
				"event [5, 30, 40, 320, 470]", "timercallback", "timercallback"), NativeShadows.calls);
		// After the touches are delivered, the shared key's x reads -1.
		assertEquals(-1, sharedKey().x);
	}

	@Test
	public void keysFromNativeAreDroppedWhileKeyYIs1112() throws Exception {
		NdkInputManager.input(3, 9);
		assertEquals(new Point(3, 9), sharedKey());

		// Once y is 1112, later input calls leave the key as it is, so (2, 7) is lost.
		NdkInputManager.input(1, 1112);
		NdkInputManager.input(2, 7);
		assertEquals(new Point(1, 1112), sharedKey());
	}

	@Test
	public void rendererSetsUpGlAndPacesFrames() {
		view.onSurfaceCreated(gl, null);
		assertEquals("initNdkGL", NativeShadows.calls.get(0));
		assertTrue(glCalls.contains("glEnable[" + GL10.GL_TEXTURE_2D + "]"));

		glCalls.clear();
		// A height of 0 is raised to 1 for both the viewport and the projection, so glOrthof never
		// gets equal bottom and top, which GL rejects.
		view.onSurfaceChanged(gl, 800, 0);
		assertEquals("glViewport[0, 0, 800, 1]", glCalls.get(0));
		assertTrue(glCalls.contains("glMatrixMode[" + GL10.GL_PROJECTION + "]"));
		assertTrue(glCalls.contains("glOrthof[0.0, 800.0, 0.0, 1.0, -1.0, 1.0]"));

		glCalls.clear();
		long start = System.nanoTime();
		view.onDrawFrame(gl);
		// A frame takes at least 50 ms (50,000,000 ns), so frames come at most 20 a second.
		assertTrue(System.nanoTime() - start >= 50000000L);
		assertEquals("glClear[" + (GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT) + "]", glCalls.get(0));
		assertTrue(NativeShadows.calls.contains("timercallback"));
	}
}
