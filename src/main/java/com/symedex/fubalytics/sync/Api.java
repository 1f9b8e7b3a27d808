package com.symedex.fubalytics.sync;

/**
 * Addresses of the club's server. The host comes from the system property "fubalytics.server"
 * (scheme, host and port, no trailing slash), so a test or a run can point the app at another
 * server; without it the app talks to the production host.
 */
public class Api {

    public static final String BASE_NON_API_URL = System.getProperty("fubalytics.server", "https://videos-api.example");

    public static final String BASE_URL = BASE_NON_API_URL + "/api/";
}
