/*
 * Plays game audio from .ogg assets under snd/: short effects through one shared SoundPool and
 * background music (bgm) through a single MediaPlayer at a time. init must run before anything
 * else. It gives every name a byte id (bgm from 1, effects from 50) in two bidirectional maps,
 * preloads the effects and reads the volume range. playSound routes an id to the effect pool, or
 * restarts or replaces the bgm player. onPause and onResume pass the bgm's playing state through
 * isBgmPlaying, and all state is static and shared by every caller.
 */
package ch.zaltetix.ndk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import ch.zaltetix.world.Consts;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

public class NdkSoundManager {
    private static AssetManager f_asset;
    private static AudioManager f_audio;

    private static SoundHash f_bgmHash;
    private static SoundHash f_effectHash;

    private static MediaPlayer f_bgmPlayer;
    private static SoundPool f_effectPlayer;
    // Store the SoundEffect ID which SoundPool return.
    private static HashMap<Byte, Integer> f_loadedIdHash;

    /**
     * Id of the bgm that f_bgmPlayer holds, or -1 when there is none; playSound compares it to
     * decide between restarting the same track and loading another.
     */
    private static int bgmIndex = -1;
    /**
     * Written by onPause with whether bgm was actually playing and read by onResume; init sets it
     * to true before any pause.
     */
    private static boolean isBgmPlaying;
    /**
     * Raw maximum of the music stream, -1 until init reads it.
     */
    private static int MAX_VOL = -1;
    /**
     * One volume step, a fifth of the maximum with integer division, e.g. a maximum of 15 gives
     * steps of 3.
     */
    private static int VOL_TERM;

    // Builds the name/id maps, loads all sound effects and reads the volume range.
    public static void init(Context _context, String[] _bgmNames, String[] _effectNames) {
        f_asset = _context.getAssets();
        f_audio = (AudioManager)(_context.getSystemService(Context.AUDIO_SERVICE));
        f_bgmHash = createBgmHash(_bgmNames);
        f_effectHash = createEffectHash(_effectNames);

        // Up to 5 effects can sound at once, all on the music stream, so they follow the same
        // volume as bgm.
        f_effectPlayer = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        f_loadedIdHash = new HashMap<Byte, Integer>();
        // One IOException ends the loop, so every effect not yet reached in the map's iteration
        // order stays unloaded.
        try {
            // Iterates ids rather than names so each loaded SoundPool id can be stored under the
            // byte id that playSound receives.
            for (byte val : f_effectHash.getValues()) {
                String name = "snd/" + f_effectHash.getKey(val) + ".ogg";
                AssetFileDescriptor afd = f_asset.openFd(name);
                f_loadedIdHash.put(val, f_effectPlayer.load(afd, 1));
                afd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("KD", "SoundManager.SoundManager : SoundEffect AssetFileDescripter open is failed.");
        }

        isBgmPlaying = true;

        MAX_VOL = f_audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        VOL_TERM = MAX_VOL / 5;
    }

    private static SoundHash createBgmHash(String[] _names) {
        SoundHash soundHash = new SoundHash();
        for(int i = 0; i < _names.length; i++ ) {
            // Bgm ids follow array order, so the first name gets 1 and the seventh gets 7; they
            // stay apart from effect ids only while there are fewer than 50 bgm names.
            soundHash.put(_names[i], (byte)(i + 1));
            Log.d("KD", _names[i] + ", " + (byte)(i + 1));
        }
        return soundHash;
    }

    private static SoundHash createEffectHash(String[] _names) {
        SoundHash soundHash = new SoundHash();
        for(int i = 0 ; i < _names.length; i++ ) {
            // Effect ids start at 50, so the first name gets 50 and the ninth gets 58.
            soundHash.put(_names[i], (byte)(i + 50));
            Log.d("KD", _names[i]+", "+(byte)(i + 50));
        }
        return soundHash;
    }

    // index: id of a sound effect or a bgm / isLoop: ignored for sound effects, loop flag for bgm.
    public static void playSound( byte _index, int _isLoop ) {
        if (Consts.DEBUG) {
            Log.d("KD", "NdkSoundManager.playSound : " + _index + ", " + _isLoop);
        }

        try {
            // Loaded effect ids are checked first; an effect that failed to load, like an id in
            // neither map, is only logged.
            if (f_loadedIdHash.containsKey(_index)) {
                // Plays at full left and right volume with priority 0, no loop and normal rate.
                f_effectPlayer.play(f_loadedIdHash.get(_index), 1.f, 1.f, 0, 0, 1.f);
            } else if (f_bgmHash.containsValue(_index)) {
                if( f_bgmPlayer != null ) {
                    // The same id resumes the existing player without reloading, keeping the loop
                    // flag from the call that created it.
                    if( bgmIndex == _index ) {
                        Log.d("KD", "NdkSoundManager.playSound : same bgm : " + bgmIndex + " == " + _index);
                        f_bgmPlayer.start();
                        return;
                    } else {
                        Log.d("KD", "NdkSoundManager.playSound : different bgm : stop : "+bgmIndex + " != " + _index);
                        // A different track is stopped and released before a new player is built,
                        // so only one MediaPlayer exists at a time.
                        f_bgmPlayer.stop();
                        f_bgmPlayer.release();
                    }
                }
                Log.d("KD", "NdkSoundManager.playSound : start");
                f_bgmPlayer = new MediaPlayer();

                String fileName = "snd/" + f_bgmHash.getKey(_index) + ".ogg";
                final AssetFileDescriptor afd = f_asset.openFd(fileName);
                // The asset descriptor gives the offset and length of the file inside the package,
                // and it can be closed once the data source is set.
                f_bgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // Prepares synchronously, so the call blocks until the track can start.
                f_bgmPlayer.prepare();
                f_bgmPlayer.setLooping(_isLoop != 0);
                f_bgmPlayer.start();
                // The id is recorded only after start returns, so a failure above leaves bgmIndex
                // at its earlier value until the catch resets it.
                bgmIndex = _index;
            } else {
                Log.e("KD", "SoundManager.playSound : no such sound id : " + _index);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("KD", "SoundManager.playSound : Bgm AssetFileDescripter open is failed.");
            // The new player never got prepared, so it is dropped and no bgm counts as loaded.
            f_bgmPlayer.release();
            f_bgmPlayer = null;
            bgmIndex = -1;
        }
    }

    public static void onPause() {
        // Stores whether the music was playing at this moment, so a track that was already paused
        // stays paused on resume.
        if ( f_bgmPlayer != null && f_bgmPlayer.isPlaying()) {
            f_bgmPlayer.pause();
            isBgmPlaying = true;
        } else
            isBgmPlaying = false;
    }

    public static void onResume() {
        if(f_bgmPlayer != null ) {
            if(isBgmPlaying) {
                f_bgmPlayer.start();
                isBgmPlaying = true;
            }
        }
    }

    /**
     * Pauses rather than stops, so a later playSound with the same id resumes from the paused
     * position through start.
     */
    public static void stopSound() {
        if(f_bgmPlayer != null ) {
            Log.d("KD", "NdkSoundManager.stopSound");
            f_bgmPlayer.pause();
        }
    }

    public static void releaseResources() {
        f_effectPlayer.release();
        if ( f_bgmPlayer != null )
            f_bgmPlayer.release();
    }

    public static byte getSoundIndex(String _name) {
        // Effect names are checked before bgm names, and a name in neither map gives -1.
        if( f_effectHash.containsKey(_name) ) return f_effectHash.getValue(_name);
        else if( f_bgmHash.containsKey(_name) ) return f_bgmHash.getValue(_name);

        return -1;
    }

    /**
     * Returns the current volume in steps, e.g. stream volume 9 with a step of 3 gives 3.
     */
    public static int getVolume() { return f_audio.getStreamVolume(AudioManager.STREAM_MUSIC)/VOL_TERM; }

    /**
     * Converts steps back to stream units, e.g. 2 with a step of 3 sets 6; flags 0 shows no system
     * volume UI.
     */
    public static void setVolume(int _vol) { f_audio.setStreamVolume(AudioManager.STREAM_MUSIC, _vol*VOL_TERM, 0); }

    /**
     * Raw stream maximum rather than a step count.
     */
    public static int getMaxVolume() { return MAX_VOL; }

    // Manages SoundId<=>SoundName.(bi-directional map)
    private static class SoundHash {
        /**
         * Name to id; put fills both maps together so each lookup direction matches the other.
         */
        private final HashMap<String, Byte> f_siHash;
        private final HashMap<Byte, String> f_isHash;

        public SoundHash() {
            f_siHash = new HashMap<String, Byte>();
            f_isHash = new HashMap<Byte, String>();
        }

        public void put(String _key, Byte _value) {
            f_siHash.put(_key, _value);
            f_isHash.put(_value, _key);
        }

        public byte getValue(String _key) {
            // An unknown name gives Consts.NOT_INITIALIZED, which is -1.
            return f_siHash.containsKey(_key) ? f_siHash.get(_key): Consts.NOT_INITIALIZED;
        }

        public Collection<Byte> getValues() {
            return f_siHash.values();
        }
        public String getKey(byte _value) { return f_isHash.get(_value); }
        public boolean containsKey(String _key) { return f_siHash.containsKey(_key); }
        public boolean containsValue(byte _value) { return f_isHash.containsKey(_value); }
    }
}
