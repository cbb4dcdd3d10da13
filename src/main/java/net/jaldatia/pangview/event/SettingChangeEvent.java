/*
 * Announces one setting change on the PangView bus. Each overload fills the key, the origin and
 * only the value field matching its argument type. The other value fields keep their defaults
 * (false, 0 or null), so a receiver has to know from the key which field to read.
 */
package net.jaldatia.pangview.event;

import net.jaldatia.pangview.PangView;

public class SettingChangeEvent {
    public String mKey;
    public boolean mBooleanValue;
    public String mStringValue;
    public int mIntValue;
    public String mOrigin;

    /**
     * Private, so events are only built and posted through the static send methods.
     */
    private SettingChangeEvent() {
    }

    public static void sendSettingChangedEvent(String key, boolean value, String origin) {
        SettingChangeEvent event = new SettingChangeEvent();
        event.mOrigin = origin;
        event.mKey = key;
        event.mBooleanValue = value;
        PangView.getInstance().getBus().post(event);
    }

    public static void sendSettingChangedEvent(String key, int value, String origin) {
        SettingChangeEvent event = new SettingChangeEvent();
        event.mOrigin = origin;
        event.mKey = key;
        event.mIntValue = value;
        PangView.getInstance().getBus().post(event);
    }


    public static void sendSettingChangedEvent(String key, String value, String origin) {
        SettingChangeEvent event = new SettingChangeEvent();
        event.mOrigin = origin;
        event.mKey = key;
        event.mStringValue = value;
        PangView.getInstance().getBus().post(event);
    }
}
