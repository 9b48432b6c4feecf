/*
 * Holds the app code, charset, location, organisation and user of an application home as plain
 * get/set properties. The copying constructor reads them once, so later changes on either side do
 * not reach the other; the no-argument constructor leaves all five null.
 */
package com.solrolin.epbbns.bean;

import com.bririren.framework.ApplicationHome;

/**
 * A changeable copy of an application home, used to read settings and access rights under
 * another app code.
 */
public class ApplicationHomeVariable {

    private String homeAppCode;
    private String homeCharset;
    private String homeLocId;
    private String homeOrgId;
    private String homeUserId;

    public ApplicationHomeVariable() {
    }

    /**
     * applicationHome must not be null; each value is read through its getter at construction.
     */
    public ApplicationHomeVariable(ApplicationHome applicationHome) {
        this.homeAppCode = applicationHome.getAppCode();
        this.homeCharset = applicationHome.getCharset();
        this.homeLocId = applicationHome.getLocId();
        this.homeOrgId = applicationHome.getOrgId();
        this.homeUserId = applicationHome.getUserId();
    }

    public String getHomeAppCode() {
        return homeAppCode;
    }

    /**
     * Changing only the app code keeps the user, organisation and location of the copied home.
     */
    public void setHomeAppCode(String homeAppCode) {
        this.homeAppCode = homeAppCode;
    }

    public String getHomeCharset() {
        return homeCharset;
    }

    public void setHomeCharset(String homeCharset) {
        this.homeCharset = homeCharset;
    }

    public String getHomeLocId() {
        return homeLocId;
    }

    public void setHomeLocId(String homeLocId) {
        this.homeLocId = homeLocId;
    }

    public String getHomeOrgId() {
        return homeOrgId;
    }

    public void setHomeOrgId(String homeOrgId) {
        this.homeOrgId = homeOrgId;
    }

    public String getHomeUserId() {
        return homeUserId;
    }

    public void setHomeUserId(String homeUserId) {
        this.homeUserId = homeUserId;
    }
}
