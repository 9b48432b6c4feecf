/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): one action of the service, done on the program's own database.
 */
package com.solrolin.epbwsc;

import com.bririren.ap.ReturnValueManager;

import java.sql.Connection;

/**
 * An action of the commonWsAction web service. The action for app code (item class) X and action
 * id Y is the class com.solrolin.epbwsc.action.X_Y with a public no-argument constructor, for
 * example action.GLDTL_EDIT_GLDTL.
 */
public interface CommonWsAction {

    /**
     * Does the action in the transaction of the connection. The reply starts with message id "OK";
     * the work is committed only when it is still "OK" afterwards. An exception rolls the work back
     * and is replied as message id "ERROR" with its message.
     */
    void perform(Connection connection, CommonWsRequest request, ReturnValueManager reply) throws Exception;
}
