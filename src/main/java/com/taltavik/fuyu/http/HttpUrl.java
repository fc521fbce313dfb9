/*
 * Holds endpoint URLs, each built by appending a path to BASE_URL.
 */
package com.taltavik.fuyu.http;

public class HttpUrl {


    /**
     * These fields are non-final statics, and the derived URLs are concatenated once when the
     * class initialises, so reassigning BASE_URL later leaves them unchanged.
     */
    public static String BASE_URL = "https://client-api.paygate.example/fusionPosp/";

    public static String CHECK_QUERY = BASE_URL + "api/identity/v1/checkQuery";

    public static String CHECK = BASE_URL + "api/identity/v1/check";

    public static String FACE_CONFIRM = BASE_URL + "interface/faceConfirm";

    public static String SEND_COLLECTLOG = BASE_URL + "interface/mpos/collectLog";

    public static String LIN_SHI = "http://dev-tunnel.example:55128/interface/sss";

}
