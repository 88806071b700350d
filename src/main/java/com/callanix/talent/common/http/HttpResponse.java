package com.callanix.talent.common.http;

/**
 * The reply of an app API request: {"ack":0,"body":{...}}. JSONSerializer fills it by field name.
 * A collector given as body is filled in place; a String given as body is replaced by the JSON
 * text of the reply's body. ack 0 is success; a reply without ack is no success. HttpRequest also
 * sets a negative ack when the request itself fails.
 */
public class HttpResponse {

    /**
     * Integer rather than int, so a reply without ack leaves it null and isSuccess gives false
     * instead of reading a default 0 as success.
     */
    private Integer ack;

    private Object body;

    public HttpResponse(Object body) {
        this.body = body;
    }

    public boolean isSuccess() {
        return ack != null && ack == 0;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public Object getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "ack=" + ack + ";body=" + body;
    }
}
