/*
 * Checks NdkSoundManager's two paths: short effects through SoundPool and background music through
 * MediaPlayer. ShadowEffectPool, applied to the whole class, records which pool ids are played,
 * while bgm players are read out of NdkSoundManager by GameRunner.bgmPlayer and inspected through
 * Robolectric's media player shadow. Startup already loads effects, so the record is cleared
 * before the game starts.
 */
package ch.zaltetix.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import ch.zaltetix.world.GameRunner;
import ch.zaltetix.world.ZaltetixWorldActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NdkSoundManagerTest.ShadowEffectPool.class)
public class NdkSoundManagerTest {
	private ZaltetixWorldActivity activity;

	/** The device's sound pool: a loaded sound gets its asset's offset as id, and plays are kept. */
	@Implements(SoundPool.class)
	public static class ShadowEffectPool extends ShadowSoundPool {
		static final List<Integer> played = new ArrayList<Integer>();

		@Implementation
		protected int load(AssetFileDescriptor afd, int priority) {
			// Files opened with openFd have distinct start offsets, so each loaded effect gets its
			// own id and a test can tell which effect played by its file's offset.
			return (int) afd.getStartOffset();
		}

		@Override
		@Implementation
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
			played.add(soundID);
			return 1;
		}
	}

	@Before
	public void startGame() throws Exception {
		ShadowEffectPool.played.clear();
		activity = GameRunner.start().get();
	}

	@Test
	public void unknownNamesHaveNoIdAndEffectsPlayFromThePool() throws Exception {
		// An unknown name gives -1 here, whereas NdkResourceManager answers 0 for an unknown
		// resource.
		assertEquals(-1, NdkSoundManager.getSoundIndex("noSnd"));

		NdkSoundManager.playSound(NdkSoundManager.getSoundIndex("bombSnd"), 0);
		AssetFileDescriptor bomb = activity.getAssets().openFd("snd/bombSnd.ogg");
		// Exactly one play, under bombSnd's offset, shows the index led to the right effect.
		assertEquals(List.of((int) bomb.getStartOffset()), ShadowEffectPool.played);
	}

	@Test
	public void anEffectThatFailedToLoadIsNotPlayed() {
		// Re-initialises with one bgm and one effect whose file does not exist, so that effect's
		// load fails.
		NdkSoundManager.init(activity, new String[] {"titleSnd"}, new String[] {"noSnd"});
		NdkSoundManager.playSound((byte) 50, 0);
		assertTrue(ShadowEffectPool.played.isEmpty());
	}

	@Test
	public void bgmLoopsResumesAndIsReplaced() throws Exception {
		// Index 1 is titleSnd as bgm, and the second argument 1 asks for looping.
		NdkSoundManager.playSound((byte) 1, 1);
		MediaPlayer title = GameRunner.bgmPlayer();
		assertTrue(title.isPlaying());
		assertTrue(title.isLooping());

		NdkSoundManager.stopSound();
		assertFalse(title.isPlaying());
		// After stopSound, replaying the same index resumes the kept player instead of making a
		// new one.
		NdkSoundManager.playSound((byte) 1, 0);
		assertSame(title, GameRunner.bgmPlayer());
		assertTrue(title.isPlaying());

		// A different bgm releases the old player, which reaches END, and plays a new one that
		// does not loop, as the flag is 0.
		NdkSoundManager.playSound((byte) 2, 0);
		assertNotSame(title, GameRunner.bgmPlayer());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(title).getState());
		assertTrue(GameRunner.bgmPlayer().isPlaying());
		assertFalse(GameRunner.bgmPlayer().isLooping());

		NdkSoundManager.releaseResources();
		// releaseResources ends the current player but leaves it in the field, so bgmPlayer can
		// still read it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(GameRunner.bgmPlayer()).getState());
	}

	@Test
	public void volumeMovesInFiveSteps() {
		NdkSoundManager.setVolume(2);
		// Integer division: if the maximum were 15, step 2 would give 15 / 5 * 2 = 6.
		assertEquals(2, NdkSoundManager.getVolume());
		assertEquals(NdkSoundManager.getMaxVolume() / 5 * 2,
				activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
