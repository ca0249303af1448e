/*
 * Resolves host identity values and caches them in static fields: the LAN IP and MAC come from a
 * scan of network interfaces, the local and public web addresses come from configuration
 * properties, and passwords are hashed with salted MD5 then SHA-256. Each getter runs its init
 * routine on first call and returns the stored value afterwards; getLocalMAC and getLocalIP share
 * initLocalIpAndMac, which sets both fields.
 */
package cn.nornerio.base.util;

import cn.nornerio.common.annotation.KeepName;
import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.RegexUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.common.util.encrypt.DigestUtil;
import cn.nornerio.common.util.encrypt.HexUtil;
import cn.nornerio.core.common.ResourceUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@KeepPublic
public class SystemUtil {
    private static Logger logger = LogManager.getLogger();
    private static String localIp;
    private static String localMac;
    private static String webIp;
    private static String localAddress;

    private static String webAddress;
    /**
     * Fallback MAC text, the 12 characters 000000127001, used whenever no hardware address is
     * obtained.
     */
    private static String defaultMac = "000000" + 127001;

    private static final String salt = "SALT_PLACEHOLDER";

    public static String getLocalMAC() {
        if (localMac == null) {
            initLocalIpAndMac();
        }
        return localMac;
    }

    public static String getLocalIP() {
        if (localIp == null) {
            initLocalIpAndMac();
        }
        return localIp;
    }

    public static String getLocalWebIP() {
        if (null == webIp) {
            initLocalAddress();
        }
        return webIp;
    }

    public static String getLocalWebAddress() {
        if (null == localAddress) {
            initLocalAddress();
        }
        return localAddress;
    }

    private static void initLocalAddress() {
        String localAddress = ResourceUtils.getProperty("server.local.address");
        if (StringUtil.isBlank(localAddress)) {
            ExceptionUtil.throwBaseRunTimeException("sys.systemUtil.getLocalAddress.null");
        }
        URI uri = URI.create(localAddress);
        SystemUtil.webIp = uri.getHost();
        SystemUtil.localAddress = localAddress;
    }

    /**
     * Unlike initLocalAddress, no host is extracted; the configured string is cached as is.
     */
    public static String getWebAddress() {
        if (SystemUtil.webAddress == null) {
            String address = ResourceUtils.getProperty("server.web.address");
            if (StringUtil.isBlank(address)) {
                ExceptionUtil.throwBaseRunTimeException("sys.systemUtil.getWebAddress.null");
            }
            SystemUtil.webAddress = address;
        }
        return SystemUtil.webAddress;
    }

    private static void initLocalIpAndMac() {
        try {
            InetAddress localHostLANAddress = findLocalInetAddress();
            if (localHostLANAddress != null) {
                localIp = localHostLANAddress.getHostAddress();
                NetworkInterface network = NetworkInterface.getByInetAddress(localHostLANAddress);
                try {
                    localMac = Optional
                            .ofNullable(network)
                            .map(ni -> {
                                byte[] hard = null;
                                try {
                                    hard = ni.getHardwareAddress();
                                } catch (SocketException e) {
                                    ExceptionUtil.rethrow(e);
                                }
                                return hard;
                            })
                            .filter(Objects::nonNull)
                            .map(HexUtil::encodeHex)
                            .map(String::new)
                            // TODO 这种方式生成的MAC不符合  xx:xx:xx:xx:xx 的固定格式
                            .orElse(defaultMac);
                } catch (Exception e) {
                    e.printStackTrace();
                    new BaseRunTimeException("sys.systemUtils.getLocalMac.null").printStackTrace();
                    localMac = defaultMac;
                }
            } else {
                new BaseRunTimeException("sys.systemUtils.getLocalIP.null").printStackTrace();
                localIp = "127.0.0.1";
                localMac = defaultMac;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BaseRunTimeException("sys.systemUtils.getLocalIP", e);
        }
        logger.info("localIp:" + localIp + " ,localMac" + localMac);

    }

    /**
     * Returns the first non-loopback, non-link-local address passing RegexUtil.isIp that
     * matchesConfiguredSubnet accepts. Failing that, it takes the first such address that did not
     * match. After that comes any recorded address passing isIp, loopback included, then the first
     * address of all, and null only if the host reports none.
     */
    private static InetAddress findLocalInetAddress()
            throws SocketException //外网ip、获取网关ip
    {
        List<InetAddress> inetAddressList = new ArrayList<InetAddress>();
        List<InetAddress> otherAddresses = new ArrayList<InetAddress>();
        Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
        while (netInterfaces.hasMoreElements()) {
            NetworkInterface ni = netInterfaces.nextElement();
            Enumeration<InetAddress> addresses = ni.getInetAddresses();

            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                String hostAddress = address.getHostAddress();
                inetAddressList.add(address);
                //127.0.0.1 是否回送地址
                //169.254.0.0 是否链接地址
                if (address.isLoopbackAddress() || address.isLinkLocalAddress() || !RegexUtil.isIp(hostAddress)) {
                    continue;
                }
                if (matchesConfiguredSubnet(hostAddress)) {
                    return address;
                }

                otherAddresses.add(address);
            }
        }

        // 返回从设备获得的其他ip
        if (!otherAddresses.isEmpty()) {
            return otherAddresses.get(0);
        }

        if (inetAddressList.isEmpty()) {
            return null;
        } else {
            for (InetAddress address : inetAddressList) {
                if (RegexUtil.isIp(address.getHostAddress())) {
                    return address;
                }

            }
            return inetAddressList.get(0);
        }
    }

    /**
     * Compares dot-separated parts position by position against semicolon-separated patterns, with
     * * as a wildcard and only the pattern's parts checked; 172.16.* accepts 172.16.3.7. Patterns
     * shorter than 7 characters after trimming are skipped. The result is true when no pattern is
     * configured or none is long enough, true at the first match, and otherwise false.
     */
    private static boolean matchesConfiguredSubnet(String ip) {

        boolean isFind = true;
        String gatewayAddress = ResourceUtils.getGatewayAddress();
        if (StringUtil.isNotEmpty(gatewayAddress)) {
            String[] ipPart = ip.split("\\.");
            for (String sip : gatewayAddress.split(";")) {
                if (!StringUtil.isEmpty(sip) && sip.trim().length() >= 7) {
                    String[] ipsPart = sip.split("\\.");
                    isFind = true;
                    for (int i = 0; i < ipsPart.length; i++) {
                        if (!ipsPart[i].equals("*") && !ipsPart[i].equals(ipPart[i])) {
                            isFind = false;
                            break;
                        }
                    }
                    if (isFind) {
                        return isFind;
                    }
                }
            }
        }
        return isFind;
    }

    /**
     * Passwords under 6 characters are rejected; otherwise values from fixed positions of the
     * password's MD5 digest are joined with the salt and the raw password, and the SHA-256 digest
     * of that string is returned.
     */
    private static String digestPassword(String password) {
        if (password.length() < 6) {
            ExceptionUtil.throwBaseRunTimeException("sys.encPwd.pwd.short", new String[]{"6"});
        }
        String once = DigestUtil.md5().digest(password);
        String pwdPlain = once.charAt(23) + once.charAt(9) + salt + once.charAt(27) + password + once.charAt(20) + once.charAt(14) + once.charAt(5);
        return DigestUtil.sha256().digest(pwdPlain);
    }

    /**
     * Delegates to digestPassword, so the 6-character minimum applies here too.
     */
    @KeepName
    public static String encryptPassword(String text) {
        return SystemUtil.digestPassword(text);
    }
}
