package com.solrolin.app.wizard.ui;

/**
 * The session's wizard object, kept by EpbSharedObjects for the applications; no application in
 * this program starts a wizard.
 */
public class WIZARD {
}
