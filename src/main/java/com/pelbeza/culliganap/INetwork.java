package com.pelbeza.culliganap;

import org.json.JSONObject;

/**
 * Answer of a portal call made through Network: the response body, or the error's message.
 */
public interface INetwork {

    void success(JSONObject result);

    void fail(String message);
}
