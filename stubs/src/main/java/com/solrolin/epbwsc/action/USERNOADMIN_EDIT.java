/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): action EDIT of app USERNOADMIN, done on the program's own database.
 */
package com.solrolin.epbwsc.action;

/**
 * Sets the password control of a user as action EDIT of app USER does.
 */
public class USERNOADMIN_EDIT extends USER_EDIT {
}
