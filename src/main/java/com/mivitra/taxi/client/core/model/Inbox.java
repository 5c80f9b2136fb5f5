package com.mivitra.taxi.client.core.model;

import java.io.Serializable;

/**
 * One inbox item as the server sends it in getListInbox and newInbox. content is HTML shown in the
 * detail view. Serializable so it can be passed in a fragment's arguments and an intent.
 */
public class Inbox implements Serializable {
    private String _id;
    private String title;
    private String content;
    private boolean read;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * The title, which a plain list adapter shows and filters by.
     */
    @Override
    public String toString() {
        return title;
    }
}
