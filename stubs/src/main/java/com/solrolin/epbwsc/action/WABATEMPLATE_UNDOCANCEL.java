/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): action UNDOCANCEL of app WABATEMPLATE, done on the program's own database.
 */
package com.solrolin.epbwsc.action;

/**
 * Undoes the cancelling of a template: status C becomes A again.
 */
public class WABATEMPLATE_UNDOCANCEL extends SmsTemplateStatusChange {

    public WABATEMPLATE_UNDOCANCEL() {
        super('C', 'A');
    }
}
