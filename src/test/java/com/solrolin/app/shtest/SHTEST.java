/*
 * A minimal Application that is also its own ValueContext, built from the shared session values of
 * EpbSharedObjects. action stores whatever context it is handed in the public field
 * handedValueContext, so a test can read it afterwards, and returns null.
 */
package com.solrolin.app.shtest;

import com.bririren.framework.Application;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ValueContext;
import com.bririren.framework.View;
import com.solrolin.epbfrw.EpbSharedObjects;

/**
 * A small application the shell tests open through the pool; it keeps the value context it was
 * handed.
 */
public class SHTEST implements Application, ValueContext {

    private final ApplicationHome applicationHome;
    private final View view = new View();
    public ValueContext handedValueContext;

    public SHTEST() {
        this("SHTEST");
    }

    /**
     * The app code becomes the home's app code, which getConextName reports as the context name.
     */
    protected SHTEST(String appCode) {
        applicationHome = new ApplicationHome(appCode, EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(),
                EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
    }

    @Override
    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }

    @Override
    public View getApplicationView() {
        return view;
    }

    @Override
    public int close(int closeCondition) {
        return 0;
    }

    @Override
    public String getConextName() {
        return applicationHome.getAppCode();
    }

    @Override
    public Object getContextValue(String valueId) {
        return null;
    }

    @Override
    public ValueContext action(ValueContext valueContext) {
        // Each call overwrites the context kept by the previous call.
        handedValueContext = valueContext;
        return null;
    }
}
