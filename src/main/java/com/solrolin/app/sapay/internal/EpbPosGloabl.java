package com.solrolin.app.sapay.internal;

/**
 * The POS logic of the running POS screen, shared by its parts.
 */
public class EpbPosGloabl {

    public static EpbPosLogic epbPoslogic;
}
