/*
 * GL view that is its own renderer. Each frame it hands at most one pending key, shared with
 * NdkInputManager through a Point, Rect and Semaphore, to native code, then clears the screen,
 * runs the native timer callback and sleeps as long as native code asks. Surface creation
 * initializes native GL; size changes set a 2D orthographic projection with the origin at the
 * bottom left.
 */
package ch.zaltetix.world;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import ch.zaltetix.ndk.NdkGraphicManager;
import ch.zaltetix.ndk.NdkInputManager;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ChGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
	private final Rect touch;
	private final Point key;
	private final Semaphore keySema;

	public ChGLSurfaceView(Context _context, DisplayInfo _displayInfo,  Rect touch, Point key, Semaphore keySema) {
		super(_context);
		super.setRenderer(this);
		this.touch = touch;
		this.key = key;
		this.keySema = keySema;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		NdkGraphicManager.callNativeGLinit();
		gl.glEnable(GL10.GL_TEXTURE_2D);			//Enable Texture Mapping
		gl.glShadeModel(GL10.GL_FLAT);				//Flat Shading
		gl.glClearColor(0.0f, 0.0f, 0.5f, 0.5f); 	//Dark Blue Background
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}

	public void onDrawFrame(GL10 gl) {
		boolean acquired = false;
		try {
			// The semaphore guards key and touch against the other thread that shares them.
			keySema.acquire();
			acquired = true;
			// A key.x of -1 means no pending key; it is reset after delivery so each key reaches
			// native code once.
			if( key.x != -1 ) {
				NdkInputManager.callNativeHandleCletEvent(key.x, touch.left, touch.top, touch.right, touch.bottom);
				key.x = -1;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Releases only a permit actually taken, so an interrupted acquire does not add an
			// extra permit.
			if (acquired)
				keySema.release();
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();	//Reset The Current Modelview Matrix

		NdkGraphicManager.callNativeTimerCallback();
		//Handle Sleep Time
		try {
			// Sleeping on the render thread sets the frame pace.
			Thread.sleep(NdkGraphicManager.getSleepTime());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// A zero height is raised to 1 before the viewport is set.
		if (h == 0) {
			h = 1;
		}
		gl.glViewport(0, 0, w, h);

		gl.glMatrixMode(GL10.GL_PROJECTION);			//Select The Projection Matrix
		gl.glLoadIdentity();							//Reset The Projection Matrix

		GLU.gluOrtho2D(gl, 0.0f, w, 0.0f, h);
	}
}
