package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;

import java.io.Serializable;

/**
 * Parsed User-Agent header: browser (name and version), operating system, device and device type
 * (PC, Mobile or Tablet). Kept in the HTTP session, hence Serializable.
 */
@KeepPublic
public class UserAgentResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String browser;
    private String os;
    private String device;
    private String deviceType;

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        return "UserAgentResult{browser=" + browser + ", os=" + os + ", device=" + device
                + ", deviceType=" + deviceType + "}";
    }
}
