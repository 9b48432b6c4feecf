/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): the arguments of one call.
 */
package com.solrolin.epbwsc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The arguments of a commonWsAction call: who calls where, the action, and its parameter text of
 * KEY^=^value pairs joined by ^.
 */
public class CommonWsRequest {

    private final String charset;
    private final String actionId;
    private final String itmClass;
    private final String siteNum;
    private final String orgId;
    private final String locId;
    private final String userId;
    private final String parameter;
    private final Object[] furtherParameters;

    public CommonWsRequest(String charset, String actionId, String itmClass, String siteNum, String orgId, String locId, String userId,
            String parameter, Object[] furtherParameters) {
        this.charset = charset;
        this.actionId = actionId;
        this.itmClass = itmClass;
        this.siteNum = siteNum;
        this.orgId = orgId;
        this.locId = locId;
        this.userId = userId;
        this.parameter = parameter;
        this.furtherParameters = furtherParameters.clone();
    }

    public String getCharset() {
        return charset;
    }

    public String getActionId() {
        return actionId;
    }

    /**
     * The app code the action belongs to.
     */
    public String getItmClass() {
        return itmClass;
    }

    public String getSiteNum() {
        return siteNum;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getLocId() {
        return locId;
    }

    public String getUserId() {
        return userId;
    }

    public String getParameter() {
        return parameter;
    }

    /**
     * The arguments after the parameter text, in the order of the call (itmCode, itmType, itmRev,
     * paramString, paramInteger, paramNumber, paramNumber2, paramDate, paramDate2, and
     * paramCompulsory first in the long form).
     */
    public Object[] getFurtherParameters() {
        return furtherParameters.clone();
    }

    /**
     * The pairs of the parameter text: "A^=^1^B^=^2" gives A=1, B=2; a value may be empty.
     */
    public Map<String, String> getParameterMap() {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (parameter == null) {
            return parameters;
        }
        String[] parts = parameter.split("\\^", -1);
        for (int i = 0; i + 2 < parts.length; i += 3) {
            if (!"=".equals(parts[i + 1])) {
                throw new IllegalArgumentException("not KEY^=^value: " + parameter);
            }
            parameters.put(parts[i], parts[i + 2]);
        }
        return parameters;
    }
}
