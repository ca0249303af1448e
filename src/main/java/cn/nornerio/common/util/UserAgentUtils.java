/*
 * Turns a User-Agent header into a UserAgentResult using substring tests and regular expressions
 * over the trimmed text, and keeps no state between calls. The operating system is worked out
 * first. Both the device type and the device name read that OS string as well as the raw text, so
 * parseOs has to run before the other two. The browser comes from an ordered pattern table, with a
 * generic name/version match as the fallback.
 */
package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * A small User-Agent parser. Every field of the result is non-null; what cannot be recognised
 * is "Unknown".
 */
@KeepPublic
public class UserAgentUtils {
    private static final String UNKNOWN = "Unknown";
    /**
     * These three, plus UNKNOWN, are the only values parseDeviceType returns.
     */
    private static final String PC = "PC";
    private static final String MOBILE = "Mobile";
    private static final String TABLET = "Tablet";

    /** Browser name and pattern with the version in group 1; the first match wins. */
    private static final Object[][] BROWSERS = {
            {"Edge", Pattern.compile("(?:Edge|Edg|EdgA|EdgiOS)/([\\d.]+)")},
            {"Opera", Pattern.compile("(?:OPR|OPiOS)/([\\d.]+)")},
            {"Opera", Pattern.compile("Opera.*?(?:Version|Opera)[/ ]([\\d.]+)")},
            {"WeChat", Pattern.compile("MicroMessenger/([\\d.]+)")},
            {"QQBrowser", Pattern.compile("M?QQBrowser/([\\d.]+)")},
            {"UCBrowser", Pattern.compile("UCBrowser/([\\d.]+)")},
            {"Samsung Browser", Pattern.compile("SamsungBrowser/([\\d.]+)")},
            {"Firefox", Pattern.compile("(?:Firefox|FxiOS)/([\\d.]+)")},
            {"Chrome", Pattern.compile("(?:Chrome|CriOS)/([\\d.]+)")},
            {"IE", Pattern.compile("MSIE ([\\d.]+)")},
            {"IE", Pattern.compile("Trident/.*rv:([\\d.]+)")},
            {"Safari", Pattern.compile("Version/([\\d.]+).*Safari/")},
    };

    /** Non-browser clients such as "curl/7.68.0" or "okhttp/4.9.0". */
    private static final Pattern CLIENT = Pattern.compile("^([A-Za-z][\\w.-]*)/([\\d.]+)");

    /**
     * parseOs tries this before WINDOWS_NT, so text holding both is reported as Windows Phone.
     */
    private static final Pattern WINDOWS_PHONE = Pattern.compile("Windows Phone(?: OS)? ([\\d.]+)");
    private static final Pattern WINDOWS_NT = Pattern.compile("Windows NT ([\\d.]+)");
    /**
     * The version group may be empty: "Android 13;" gives "Android 13", while a bare "Android"
     * gives just "Android".
     */
    private static final Pattern ANDROID = Pattern.compile("Android[ /]?([\\d.]*)");
    /**
     * Versions use underscores, so "CPU OS 16_5" gives "iOS 16.5". This is tried before MAC, so
     * text holding both reads as iOS.
     */
    private static final Pattern IOS = Pattern.compile("(?:iPhone|CPU) OS ([\\d_]+)");
    /**
     * The version is optional and may use underscores or dots: "Mac OS X 10_15_7" gives "Mac OS X
     * 10.15.7".
     */
    private static final Pattern MAC = Pattern.compile("Mac OS X ?([\\d_.]*)");
    /** Android model: the item after "Android x;" (and an optional locale), before " Build/". */
    private static final Pattern ANDROID_MODEL = Pattern.compile(
            "Android[^;)]*;\\s*(?:[a-z]{2}[-_][a-zA-Z]{2};\\s*)?([^;)]+?)(?:\\s+Build/[^;)]*)?\\s*[;)]");

    /**
     * Parses the User-Agent header; null or blank gives "Unknown" in every field.
     */
    public static UserAgentResult getUserAgentResult(String userAgentHeader) {
        UserAgentResult result = new UserAgentResult();
        // Null becomes "", so every parser gets a non-null string, and blank input misses every
        // test.
        String ua = StringUtils.trimToEmpty(userAgentHeader);
        // Computed once up front because the device type and the device both branch on it.
        String os = parseOs(ua);
        result.setBrowser(parseBrowser(ua));
        result.setOs(os);
        result.setDeviceType(parseDeviceType(ua, os));
        result.setDevice(parseDevice(ua, os));
        return result;
    }

    private static String parseBrowser(String ua) {
        for (Object[] browser : BROWSERS) {
            Matcher m = ((Pattern) browser[1]).matcher(ua);
            if (m.find()) {
                return browser[0] + " " + m.group(1);
            }
        }
        // Safari text without a Version/ number still names the browser, but with no version.
        if (ua.contains("Safari/")) {
            return "Safari";
        }
        Matcher m = CLIENT.matcher(ua);
        // Browser agents begin with Mozilla/, which CLIENT also matches, so that name is excluded.
        // For example, "curl/7.68.0" gives "curl 7.68.0".
        if (m.find() && !"Mozilla".equals(m.group(1))) {
            return m.group(1) + " " + m.group(2);
        }
        return UNKNOWN;
    }

    /**
     * The first hit wins: HarmonyOS is checked before Android, and Android before Linux, so text
     * holding several of them takes the earlier name.
     */
    private static String parseOs(String ua) {
        Matcher m;
        if ((m = WINDOWS_PHONE.matcher(ua)).find()) {
            return "Windows Phone " + m.group(1);
        }
        if ((m = WINDOWS_NT.matcher(ua)).find()) {
            return windowsName(m.group(1));
        }
        // Windows text without an NT version still counts as Windows.
        if (ua.contains("Windows")) {
            return "Windows";
        }
        if (ua.contains("HarmonyOS")) {
            return "HarmonyOS";
        }
        if ((m = ANDROID.matcher(ua)).find()) {
            return StringUtils.isEmpty(m.group(1)) ? "Android" : "Android " + m.group(1);
        }
        if ((m = IOS.matcher(ua)).find()) {
            return "iOS " + m.group(1).replace('_', '.');
        }
        if (ua.contains("iPhone") || ua.contains("iPad") || ua.contains("iPod")) {
            return "iOS";
        }
        if ((m = MAC.matcher(ua)).find()) {
            return StringUtils.isEmpty(m.group(1)) ? "Mac OS X" : "Mac OS X " + m.group(1).replace('_', '.');
        }
        if (ua.contains("CrOS")) {
            return "Chrome OS";
        }
        if (ua.contains("Linux")) {
            return "Linux";
        }
        return UNKNOWN;
    }

    /**
     * Unlisted numbers keep their raw form, e.g. "6.4" gives "Windows NT 6.4".
     */
    private static String windowsName(String version) {
        switch (version) {
            case "10.0":
                return "Windows 10";
            case "6.3":
                return "Windows 8.1";
            case "6.2":
                return "Windows 8";
            case "6.1":
                return "Windows 7";
            case "6.0":
                return "Windows Vista";
            case "5.1":
            case "5.2":
                return "Windows XP";
            default:
                return "Windows NT " + version;
        }
    }

    private static String parseDeviceType(String ua, String os) {
        // Tablet is decided first because every Android OS would otherwise fall into the Mobile
        // branch. Android text without "Mobile" counts as a tablet.
        if (ua.contains("iPad") || ua.contains("Tablet")
                || (os.startsWith("Android") && !ua.contains("Mobile"))) {
            return TABLET;
        }
        // HarmonyOS is in none of these OS lists, so it comes out Unknown unless the text also
        // holds iPad, Tablet, Mobi, iPhone or iPod.
        if (ua.contains("Mobi") || ua.contains("iPhone") || ua.contains("iPod")
                || os.startsWith("Windows Phone") || os.startsWith("Android") || os.startsWith("iOS")) {
            return MOBILE;
        }
        // These four OS families are the ones parseDevice names Computer, so a PC type always
        // pairs with a Computer device.
        if (os.startsWith("Windows") || os.startsWith("Mac OS X") || os.equals("Chrome OS")
                || os.equals("Linux")) {
            return PC;
        }
        return UNKNOWN;
    }

    private static String parseDevice(String ua, String os) {
        // Apple model names are read straight from the text and take precedence over the OS
        // result.
        if (ua.contains("iPad")) {
            return "iPad";
        }
        if (ua.contains("iPhone")) {
            return "iPhone";
        }
        if (ua.contains("iPod")) {
            return "iPod";
        }
        if (os.startsWith("Windows Phone")) {
            return "Windows Phone";
        }
        if (os.startsWith("Android") || os.equals("HarmonyOS")) {
            // "Android 13; Pixel 7 Build/TQ3A)" gives "Pixel 7". HarmonyOS text without Android
            // leaves the model empty, which gives "HarmonyOS Device".
            Matcher m = ANDROID_MODEL.matcher(ua);
            String model = m.find() ? m.group(1).trim() : "";
            // Reduced agents send "K" instead of the model; WebViews add "wv".
            return model.length() > 1 && !"wv".equals(model) ? model : os.split(" ")[0] + " Device";
        }
        if (os.startsWith("Windows") || os.startsWith("Mac OS X") || os.equals("Chrome OS")
                || os.equals("Linux")) {
            return "Computer";
        }
        return UNKNOWN;
    }
}
