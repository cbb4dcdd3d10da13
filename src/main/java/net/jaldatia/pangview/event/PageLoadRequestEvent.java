/*
 * Asks for a page load in a given direction, tagged with the sender in mOrigin; toString needs
 * mDirection to be non-null.
 */
package net.jaldatia.pangview.event;

import net.jaldatia.pangview.Constants;

public class PageLoadRequestEvent {
    public Constants.Direction mDirection;
    public String mOrigin;

    public PageLoadRequestEvent(Constants.Direction direction, String origin) {
        mDirection = direction;
        mOrigin = origin;
    }

    @Override
    public String toString() {
        return "PageLoadRequestEvent " + mDirection.toString();
    }
}
