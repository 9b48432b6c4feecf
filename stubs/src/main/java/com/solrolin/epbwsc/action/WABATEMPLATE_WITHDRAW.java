/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): action WITHDRAW of app WABATEMPLATE, done on the program's own database.
 */
package com.solrolin.epbwsc.action;

/**
 * Withdraws a submitted template: status E becomes A again.
 */
public class WABATEMPLATE_WITHDRAW extends SmsTemplateStatusChange {

    public WABATEMPLATE_WITHDRAW() {
        super('E', 'A');
    }
}
