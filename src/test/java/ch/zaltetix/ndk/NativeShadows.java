/*
 * Replaces each native entry point of the game core with a recorder that appends one readable line
 * to the shared calls list, so tests can assert on the order and arguments the Java side sent.
 * Calls from all five shadowed classes land in the same list, which nothing here clears; tests
 * clear it after starting the game, so calls made during startup are left out.
 */
package ch.zaltetix.ndk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what the Java side hands to the native game core, whose methods otherwise return without
 * effect under Robolectric; robolectric.properties gives these shadows to every test.
 */
public final class NativeShadows {
	/**
	 * Static, so it outlives a test; entries look like "event [2, 10, 20, 320, 470]", "push 7
	 * [...]" or "korean true".
	 */
	public static final List<String> calls = new ArrayList<String>();

	@Implements(NdkInputManager.class)
	public static class ShadowNdkInputManager {
		@Implementation
		protected static void callNativeHandleCletEvent(int _action, int _x, int _y, int _w, int _h) {
			calls.add("event " + Arrays.toString(new int[] {_action, _x, _y, _w, _h}));
		}
	}

	@Implements(NdkGraphicManager.class)
	public static class ShadowNdkGraphicManager {
		@Implementation
		protected static void initNdkGL() {
			calls.add("initNdkGL");
		}

		@Implementation
		protected static void timercallback() {
			calls.add("timercallback");
		}
	}

	@Implements(Memory.class)
	public static class ShadowMemory {
		/**
		 * Unlike the other shadowed calls, this one is an instance method, yet every Memory object
		 * still writes to the one static list.
		 */
		@Implementation
		protected void callNativePushData(int id, byte[] data) {
			calls.add("push " + id + " " + Arrays.toString(data));
		}
	}

	@Implements(NdkLocale.class)
	public static class ShadowNdkLocale {
		@Implementation
		protected static void setLocaleToNdk(boolean _isKorean) {
			calls.add("korean " + _isKorean);
		}
	}

	@Implements(NdkIab.class)
	public static class ShadowNdkIab {
		@Implementation
		protected static void openNewWorld() {
			calls.add("openNewWorld");
		}

		@Implementation
		protected static void cancelOpen() {
			calls.add("cancelOpen");
		}
	}
}
