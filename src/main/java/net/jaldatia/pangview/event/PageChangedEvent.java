/*
 * Carries the viewer's page position, title and current file; the page fields start at
 * Constants.EVENT_MEMBER_FIELD_NOT_USED and the strings start empty until the sender sets them,
 * and mOrigin tags the sender.
 */
package net.jaldatia.pangview.event;

import net.jaldatia.pangview.Constants;

public class PageChangedEvent {
    public int mCurrentPage = Constants.EVENT_MEMBER_FIELD_NOT_USED;
    public int mMaxPage = Constants.EVENT_MEMBER_FIELD_NOT_USED;
    public String mTitle = "";
    public String mCurrentFile = "";
    public String mOrigin;

    public PageChangedEvent(String origin) {
        mOrigin = origin;
    }

    @Override
    public String toString() {
        return "PageChangedEvent " + mTitle + " " + mCurrentPage + "/" + mMaxPage;
    }
}
