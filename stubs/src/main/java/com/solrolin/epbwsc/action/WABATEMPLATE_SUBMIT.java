/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): action SUBMIT of app WABATEMPLATE, done on the program's own database.
 */
package com.solrolin.epbwsc.action;

/**
 * Submits an active template: status A becomes E.
 */
public class WABATEMPLATE_SUBMIT extends SmsTemplateStatusChange {

    public WABATEMPLATE_SUBMIT() {
        super('A', 'E');
    }
}
