/*
 * Read-only holder for a configuration response: a status, three page URLs and three JSON arrays
 * of further URLs.
 */
package com.nordetro.entities;

import com.google.gson.JsonArray;

public class Configuration {

    /**
     * No constructor or setter assigns these fields, so every getter returns null unless the
     * fields are filled reflectively, as Gson does.
     */
    private String status;
    private String mobilesitebaseURL;
    private String landingpageURL;
    private String loginpageURL;
    private JsonArray webkitbaseURLs;
    private JsonArray browserbaseURLs;
    private JsonArray landingpages;

    public String getStatus() {
        return status;
    }

    public String getMobilesitebaseURL() {
        return mobilesitebaseURL;
    }

    public String getLandingpageURL() {
        return landingpageURL;
    }

    public String getLoginpageURL() {
        return loginpageURL;
    }

    public JsonArray getWebkitbaseURLs() {
        return webkitbaseURLs;
    }

    public JsonArray getBrowserbaseURLs() {
        return browserbaseURLs;
    }

    public JsonArray getLandingpages() {
        return landingpages;
    }
}
