/*
 * Event that carries the saved Transaction, whose getId gives the backend's id, to its receivers.
 */
package com.tordevio.sdk.messaging.event;

import com.tordevio.sdk.messaging.dao.Transaction;

public class NewTransactionSavedEvent {
    private final Transaction mTransaction;

    public NewTransactionSavedEvent(Transaction transaction) {
        mTransaction = transaction;
    }

    public Transaction getTransaction() {
        return mTransaction;
    }
}
