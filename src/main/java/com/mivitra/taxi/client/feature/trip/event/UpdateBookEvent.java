/*
 * Wraps a single Book reference, fixed at construction and exposed read-only through getBook.
 */
package com.mivitra.taxi.client.feature.trip.event;

import com.mivitra.taxi.client.core.model.book.Book;

public class UpdateBookEvent {
    private Book book;

    public UpdateBookEvent(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }
}
