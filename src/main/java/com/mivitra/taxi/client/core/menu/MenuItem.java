package com.mivitra.taxi.client.core.menu;

/**
 * A navigation menu entry with an id, an icon value and a title given either as an int or as a
 * String. The int constants 0 to 8 name the entries.
 */
public class MenuItem {
    public final static int PROFILE = 0;
    public final static int CARD = 1;
    public final static int N_BOOK = 2;
    public final static int M_BOOK = 3;
    public final static int RECEIPT = 4;
    public final static int REFER = 5;
    public final static int INBOX = 6;
    public final static int ABOUT = 7;
    public final static int EXIT = 8;

    private int mTitle;
    private String mTitleStr;
    private int mDrawableIcon;
    private int mId;

    /**
     * Sets only the int title, so getTitleStr returns null for items built this way.
     */
    public MenuItem(int id, int title, int drawable) {
        mTitle = title;
        mDrawableIcon = drawable;
        mId = id;
    }
    /**
     * Sets only the String title, so getTitle returns 0 for items built this way.
     */
    public MenuItem(int id, String title, int drawable) {
        mTitleStr = title;
        mDrawableIcon = drawable;
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public int getIcon() {
        return mDrawableIcon;
    }

    public int getTitle() {
        return mTitle;
    }

    public String getTitleStr() {
        return mTitleStr;
    }
}
