package net.jaldatia.pangview.event;

public class PageChangedEvent {
    /**
     * -100 marks a page value that has not been filled in.
     */
    public int mCurrentPage = -100;
    public int mMaxPage = -100;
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
