/*
 * Gathers the shared names and numbers the app uses: the preferences file name, keys for values
 * kept in that file, intent extra keys, view-mode and fit codes, result codes and three small
 * enums. Nothing here holds state, since every member is a compile-time constant or an enum.
 */
package net.jaldatia.pangview;

public class Constants {
	
	public static final String SHARED_PREFERENCE = "pangview";
	public static final int CERT_OK = 201;
	public static final String DELIMETER = "###";
	public static final int NOTI_ID = 303;

	/**
	 * The private constructor keeps the holder from being instantiated, so its members are reached
	 * only statically.
	 */
	private Constants() {
		// empty
	}

	public static final String INTENT_EXTRA_LOAD_TYPE = "LOAD_TYPE";
	
	public static final String INTENT_EXTRA_COMICS_FILE_NAME = "FILE_NAME";
	public static final String INTENT_EXTRA_COMICS_PAGE_INDEX = "PAGE_INDEX";

	public static final String PREF_KEY_CURRENT = "current";
	public static final String PREF_KEY_PAGE = "page";
	public static final String PREF_KEY_BRIGHTNESS = "brightness";
	public static final String PREF_KEY_SHOW_GUIDE = "guide";
	public static final String PREF_KEY_KEEP_ON_SCREEN = "keeponscreen";
	public static final String PREF_KEY_LOADING_PATH = "LOADING_PATH";
	/**
	 * Counts launches for the drawer hint in ClosetActivity, which stops raising it once it
	 * reaches 3.
	 */
	public static final String PREF_KEY_LAUNCH_TIME_ = "LAUNCH_TIME";
	public static final String PREF_KEY_SHOW_PP1 = "SHOW_PP1";
	public static final String PREF_KEY_SHOW_PP_POPUP = "SHOW_PP_POPUP";

	public static final String PREF_KEY_SAVE_PATH = "SAVE_PATH";
	/**
	 * PREF_KEY_PASSWORD holds the entered text, while PREF_KEY_PASSWORD_MODE holds a boolean for
	 * whether password mode is on.
	 */
	public static final String PREF_KEY_PASSWORD = "password";
	public static final String PREF_KEY_PASSWORD_MODE = "password_mode";
	public static final String PREF_KEY_GESTURE_TAP = "load_page_tap";
	public static final String PREF_KEY_GESTURE_FLICK = "load_page_flick";
	public static final String PREF_KEY_GESTURE_VOLUME_KEY = "load_volume_key";
	public static final String PREF_KEY_ANIMATION_PAGE_SLIDING = "ANIMATION_PAGE_SLIDING";
	public static final String PREF_KEY_ORIENTATION_MODE = "screen_mode";
	public static final String PREF_KEY_ORIENTATION_MODE_NEW = "screen_mode_new";
	public static final String PREF_KEY_DIVIDE_MODE = "touch_area_vertical";
	public static final String PREF_KEY_DIRECTION_MODE = "Direction";
	public static final String PREF_KEY_FIT_GROUP = "fit";

	/**
	 * PangView reads this at startup and treats a stored -1 or 0 as not yet measured.
	 */
	public static final String PREF_KEY_MAX_TEXTURE_SIZE = "max_texture_size";
	/**
	 * Holds one of the view-mode codes below, and ClosetActivity restores it on launch with
	 * CARD_VIEW_MODE as the default.
	 */
	public static final String PREF_KEY_MAIN_MODE = "view_mode";

	/**
	 * ClosetActivity checks this boolean before adding the scrap menu item.
	 */
	public static final String PREF_KEY_ENABLE_SCRAP = "SCRAP_new";
	
	public static final String PREF_KEY_SHOW_STATUS_BAR = "show_statusbar";
	public static final String PREF_KEY_IGNORE_IMAGE_RATIO = "ignore_ratio";
	public static final String PREF_KEY_SHOW_TOAST = "show_toast";
	public static final String PREF_KEY_SHOW_ARROW = "show_arrow";

	/**
	 * The fit codes 0, 1 and 2 follow the same order as the ordinals of CustomScaleType's AUTO,
	 * WIDTH and HEIGHT.
	 */
	public static final int FIT_GROUP_AUTO = 0;
	public static final int FIT_GROUP_WIDTH = 1;
	public static final int FIT_GROUP_HEIGHT = 2;
	
	/**
	 * ClosetActivity's fragment switch handles only codes 0 to 3, no code 4 is defined here, and
	 * RECENT_VIEW_MODE is 5.
	 */
	public static final int CARD_VIEW_MODE = 0;
	public static final int LIST_VIEW_MODE = 1;
	public static final int DELETE_MODE = 2;
	public static final int BOOKMARK_MODE = 3;
	public static final int RECENT_VIEW_MODE =5;

	public static final int GRID_COUNT = 2;
	public static final int CERT_MODE = 200;
	
	
	public static final int CERT_ERROR = 202;
	public static final int EVENT_MEMBER_FIELD_NOT_USED = -100;

	public enum Direction {
		NEXT, PREV
	}

	public enum Type {
		PAGE2, LONG, UNKNOWN
	}

	public enum CustomScaleType {
		AUTO, WIDTH, HEIGHT
	}
}
