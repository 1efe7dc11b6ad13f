package com.tordevio.sdk.messaging.dao;

/**
 * A conversation message saved on the backend, with the id it gave.
 */
public class Transaction {
    private long id;

    public long getId() {
        return id;
    }
}
