/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): action CANCEL of app WABATEMPLATE, done on the program's own database.
 */
package com.solrolin.epbwsc.action;

/**
 * Cancels an active template: status A becomes C.
 */
public class WABATEMPLATE_CANCEL extends SmsTemplateStatusChange {

    public WABATEMPLATE_CANCEL() {
        super('A', 'C');
    }
}
