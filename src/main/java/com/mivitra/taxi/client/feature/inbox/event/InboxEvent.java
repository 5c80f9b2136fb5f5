package com.mivitra.taxi.client.feature.inbox.event;

/**
 * Posted when the unread inbox count has changed; it carries nothing, receivers read the count
 * again.
 */
public class InboxEvent {
}
