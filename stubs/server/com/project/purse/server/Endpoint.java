// Stand-in for the app's server: one endpoint of the stand-in server.
package com.project.purse.server;

import com.alibaba.fastjson.JSONObject;

/** Computes a reply from the request and the account of the request's token (null when none). */
public interface Endpoint {
    JSONObject handle(JSONObject request, Account session) throws Exception;
}
