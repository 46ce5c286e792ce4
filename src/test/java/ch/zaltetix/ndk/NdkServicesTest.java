/*
 * Checks the smaller bridges the native core calls: asset ids and bytes from NdkResourceManager,
 * vibration length, the Korean-locale flag and the DisplayInfo singleton. Results are read either
 * from Android services through Robolectric shadows or from NativeShadows.calls, which is cleared
 * after each startup.
 */
package ch.zaltetix.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import ch.zaltetix.world.DisplayInfo;
import ch.zaltetix.world.GameRunner;
import ch.zaltetix.world.ZaltetixWorldActivity;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdkServicesTest {
	private ZaltetixWorldActivity activity;

	@Before
	public void startGame() throws Exception {
		activity = GameRunner.start().get();
		NativeShadows.calls.clear();
	}

	@Test
	public void resourcesGetIdsInListingOrderAndTheirBytesGoToNative() throws Exception {
		AssetManager assets = activity.getAssets();
		// Ids follow the order assets.list gives for "snd", and a name is taken up to its first
		// dot, so "titleSnd.ogg" is looked up as "titleSnd".
		String[] sounds = assets.list("snd");
		int first = NdkResourceManager.getResourceID(sounds[0].split("[.]")[0]);
		for (int i = 0; i < sounds.length; i++) {
			String name = sounds[i].split("[.]")[0];
			// Ids are consecutive: the third listed file gets first + 2.
			assertEquals(first + i, NdkResourceManager.getResourceID(name));
		}
		// 0 is the answer to an unknown name for both the id and the size.
		assertEquals(0, NdkResourceManager.getResourceID("noSuchSnd"));
		assertEquals(0, NdkResourceManager.getResourceSize("noSuchSnd"));

		InputStream in = assets.open("snd/titleSnd.ogg");
		byte[] title = new byte[in.available()];
		in.read(title);
		in.close();
		assertEquals(title.length, NdkResourceManager.getResourceSize("titleSnd"));

		// The third argument sets the length of the buffer pushed to native under id 7: asking for
		// two bytes more than the asset yields its bytes followed by two zeros, as Arrays.copyOf
		// pads with zeros.
		NdkResourceManager.loadResourceToBytes(NdkResourceManager.getResourceID("titleSnd"), 7, title.length + 2);
		assertEquals(Arrays.asList("push 7 " + Arrays.toString(Arrays.copyOf(title, title.length + 2))),
				NativeShadows.calls);
	}

	@Test
	public void vibeCountsHundredsOfMilliseconds() {
		// The argument counts tenths of a second: 3 gives 300 ms.
		NdkVibManager.vibe(3);
		assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void onlyKoreanAsTheDefaultLanguageCountsAsKorean() {
		// init reads the default locale when called, so the locale must be set before it; each
		// init also reports its result to native once.
		Locale.setDefault(Locale.KOREA);
		NdkLocale.init();
		assertTrue(NdkLocale.isKorean());
		Locale.setDefault(Locale.JAPAN);
		NdkLocale.init();
		assertFalse(NdkLocale.isKorean());
		assertEquals(Arrays.asList("korean true", "korean false"), NativeShadows.calls);
	}

	@Test
	public void displayInfoKeepsTheScreenOnce() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The first call measures through the window manager; the call without arguments then
		// returns that same object.
		DisplayInfo info = DisplayInfo.getInstance(activity.getWindowManager());
		assertSame(info, DisplayInfo.getInstance());
		assertEquals(metrics.widthPixels, info.widthPixels);
		assertEquals(metrics.heightPixels, info.heightPixels);
		assertEquals("Display Info \ndensity : " + metrics.density + "\nWidth : " + metrics.widthPixels
				+ ", Height : " + metrics.heightPixels, info.toString());
	}
}
