/*
 * Shared constants: the log tag, a debug switch, the -1 result for unknown lookups and the numeric
 * codes of the main game states.
 */
package ch.zaltetix.world;

public class Consts {
	public final static String PACKAGE_NAME = "ch.zaltetix.kor";
	/**
	 * Not final, so it can be switched at run time; while it is true, NdkSoundManager logs every
	 * playSound call.
	 */
	public static boolean DEBUG = true;
	public final static String LOG_TAG = "KD";
	/**
	 * SoundHash.getValue returns this for a name it does not hold.
	 */
	public final static int NOT_INITIALIZED = -1;		// GET~~ : Not Initialized

	/**
	 * Resource type name passed to getIdentifier lookups.
	 */
	public final static String DEF_TYPE_DRAWABLE = "drawable";			// For R.getIdentifier

	/**
	 * Inner class used only as a namespace for the state codes, which run from 0 to 38.
	 */
	public class MAIN_STATE {
		public final static int MS_LOGO				= 0;
		public final static int MS_TITLE			= 1;
		public final static int MS_GAMEMENU			= 2;
		public final static int MS_NEWGAME			= 3;
		public final static int MS_CONTINUEGAME		= 4;
		public final static int MS_GAMEHELP			= 5;
		public final static int MS_GAMEOPTION		= 6;
		public final static int MS_NETWORK			= 7;
		public final static int MS_GAMEQUESTION		= 8;
		/**
		 * The codes jump from 8 to 10, so no state has code 9 and states cannot be counted by
		 * their highest value.
		 */
		public final static int MS_GAMELOADING		= 10;
		public final static int MS_GAMEPLAY			= 11;
		public final static int MS_SKKILLERINFOSAVE = 12;
		public final static int MS_GAMEPOPUP 		= 13;
		public final static int MS_STORE 			= 14;
		public final static int MS_BLACKSMITH 		= 15;
		public final static int MS_SELECTJOB 		= 16;
		public final static int MS_WORLDMAP 		= 17;
		public final static int MS_GAMEOVER 		= 18;
		public final static int MS_WAREHOUSE 		= 19;
		public final static int MS_GAMESCRIPT 		= 20;
		public final static int MS_CHAPTERVIEW 		= 21;
		public final static int MS_QUESTVIEW 		= 22;
		public final static int MS_BRANDSHOP 		= 23;
		public final static int MS_COLOSSEUM 		= 24;
		public final static int MS_FIGHTING 		= 25;
		public final static int MS_GAMETIP 			= 26;
		public final static int MS_MOTEL 			= 27;
		public final static int MS_TOWNPORTALSET 	= 28;
		public final static int MS_CHANGETOWNPORTAL = 29;
		public final static int MS_RACE 			= 30;
		public final static int MS_STAFFROLL 		= 31;
		public final static int MS_WARPGATESET 		= 32;
		public final static int MS_GAMEZONE 		= 33;
		public final static int MS_GAMEGIFT 		= 34;
		public final static int MS_SELECTSAVE 		= 35;
		public final static int MS_LGTGAMEINFO 		= 36;
		public final static int MS_SMSAGREE 		= 37;
		public final static int MS_SKDATALOAD 		= 38;
	}
}
