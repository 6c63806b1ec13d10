/*
 * Reads every answer field from the stored body, which is never null.
 */
package com.meltavan.signserver;

import java.util.Base64;

import org.apache.commons.httpclient.HttpStatus;
import org.json.JSONObject;

/**
 * A sign server answer. The status is the body's "status" field; a body without one counts as
 * success only for HTTP 200. No body gives the HTTP code, or -1 when the connection failed.
 */
public class Result {
    private final int status;
    private final JSONObject json;

    public Result(Tuple.Tuple2<Integer, JSONObject> ret) {
        // A missing body becomes an empty object, so the getters return null instead of failing.
        json = ret._2 == null ? new JSONObject() : ret._2;
        int code = ret._1;
        // For example, a body of {"status":401} gives 401. No body with HTTP 200 gives 0, no body
        // with 500 gives 500, and code 0 from a failed connection gives -1.
        status = json.optInt("status", code == HttpStatus.SC_OK ? 0 : code == 0 ? -1 : code);
    }

    /** 0 is success. */
    public int getStatus() {
        return status;
    }

    /** A text field of the answer, or null. */
    public String getData(String name) {
        return json.optString(name, null);
    }

    /** A base64 field of the answer decoded, or null. */
    public byte[] getDecode(String name) {
        String data = getData(name);
        // Text that is not valid base64 throws IllegalArgumentException.
        return data == null ? null : Base64.getDecoder().decode(data);
    }
}
