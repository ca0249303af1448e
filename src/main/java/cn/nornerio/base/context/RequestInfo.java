/*
 * Takes a snapshot of request data for logging when it is constructed: client IP and a log
 * parameter string from WebUtils, plus method, URI and protocol from the request. getMaskedParams
 * builds a masked, length-limited copy of the parameters once and caches it.
 */
package cn.nornerio.base.context;

import cn.nornerio.core.web.WebUtils;

import javax.servlet.http.HttpServletRequest;

public class RequestInfo {
    private String protocol;
    private String ip;
    private String params;
    private String maskedParams;
    private String method;
    private String uri;

    public RequestInfo(HttpServletRequest request) {
        this.ip = WebUtils.getIpFromRequest(request);
        this.params = WebUtils.getLogParamsFromRequest(request);
        this.method = request.getMethod();
        this.uri = request.getRequestURI();
        this.protocol = request.getProtocol();
    }

    public String getMaskedParams() {
        if (maskedParams == null) {
            maskedParams = params;
            // For URIs ending in "!login", password values are replaced with "*", both in JSON
            // form, including escaped characters ("password":"a\"b" becomes "password":"*"), and
            // in form encoding ("password=x&a=1" becomes "password=*&a=1").
            if (uri.endsWith("!login")) {
                maskedParams = maskedParams.replaceAll("password\":\"(\\\\.|[^\"\\\\])*\"", "password\":\"*\"");
                maskedParams = maskedParams.replaceAll("password=[^&]*", "password=*");
            }
            // Text longer than 600 characters is cut to its first 600 plus "...", so the result is
            // at most 603 characters.
            if (maskedParams.length() > 600) {
                maskedParams = maskedParams.substring(0, 600) + "...";
            }
        }
        return maskedParams;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

}
