/*
 * Authenticates users and records each attempt, on top of the generic BaseServiceImpl operations
 * for User. authenticate builds a LoginLog from the current HTTP request, looks up the account,
 * and checks the password and account status in a fixed order. On failure it saves a FAIL log and
 * throws. On success it hands the user, role string and login type to WebUtils, saves a SUCCESS
 * log and adds a LoginCache entry. The autoLogin variants skip the password and take their user
 * from a LoginUserBuilder. Role strings and the menu-URL role map come from static Guava caches
 * that reload through the Spring bean.
 */
package cn.nornerio.core.service;

import cn.nornerio.base.config.security.cache.LoginCache;
import cn.nornerio.base.config.security.cache.LoginInfo;
import cn.nornerio.base.config.security.exception.account.DisabledAccountException;
import cn.nornerio.base.config.security.exception.account.LockedAccountException;
import cn.nornerio.base.config.security.exception.account.UnknownAccountException;
import cn.nornerio.base.config.security.exception.credentials.IncorrectPasswordException;
import cn.nornerio.base.util.SystemUtil;
import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.common.util.UserAgentResult;
import cn.nornerio.common.util.UserAgentUtils;
import cn.nornerio.core.common.SpringContext;
import cn.nornerio.core.entity.LoginLog;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.repository.BaseRepository;
import cn.nornerio.core.repository.BaseUserRepository;
import cn.nornerio.core.web.WebUtils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@KeepPublic
public class BaseUserServiceImpl extends BaseServiceImpl<User> implements BaseUserService {

    private static final Logger logger = LogManager.getLogger();
    @Autowired
    BaseUserRepository userRepository;
    @Autowired
    private LoginLogService loginLogService;

    @Override
    public BaseRepository getCurrRepository() {
        return userRepository;
    }

    @Override
    public User findByAccount(String account) {
        return userRepository.findByAccount(account);
    }

    @Override
    public User authenticate(String account, String password) {
        // The same loginType goes into the log and into WebUtils, so both report a password login
        // as LOGIN.
        String loginType = "LOGIN";
        // The log is built before the account lookup, so even a non-existent account gets a row
        // with IP, user agent and session id. buildLoginLog needs a current request.
        LoginLog loginLog = buildLoginLog(account, loginType);

        User user = userRepository.findByAccount(account);
        if (user == null) {
            logger.warn("Authentication failed for non-existent user {}.", account);
            loginLog.setLoginStatus("FAIL");
            loginLog.setRemark("Authentication failed for non-existent user : " + account);
            saveLoginLog(loginLog);
            throw new UnknownAccountException();
        }

        // Checks run in the order unknown account, password, locked, disabled, so a locked account
        // given a wrong password reports IncorrectPasswordException. Inputs shorter than six
        // characters fail without comparing; for example, a five-character password always fails.
        // Otherwise the encrypted input must equal the stored value.
        if (password.length() < 6 || StringUtil.notEquals(SystemUtil.encryptPassword(password), user.getPassword())) {
            logger.warn("Authentication failed for user {}.", account);
            loginLog.setLoginStatus("FAIL");
            loginLog.setRemark("Authentication failed for user  : " + account);
            saveLoginLog(loginLog);
            throw new IncorrectPasswordException();
        }
        // Status comparisons ignore case, so LOCK or Lock also blocks login. Any other status,
        // including null, passes.
        if ("lock".equalsIgnoreCase(user.getStatus())) {
            logger.warn("user locked!! {}", account);
            loginLog.setLoginStatus("FAIL");
            loginLog.setRemark("user locked!! : " + account);
            saveLoginLog(loginLog);
            throw new LockedAccountException();
        }
        if ("disable".equalsIgnoreCase(user.getStatus())) {
            logger.warn("user Disabled!! {}", account);
            loginLog.setLoginStatus("FAIL");
            loginLog.setRemark("user Disabled!! : " + account);
            saveLoginLog(loginLog);
            throw new DisabledAccountException();
        }

        logger.debug("User {} successfully authenticated.", account);

        // Cleared before the user is handed to WebUtils and returned, so neither carries the
        // stored password value.
        user.setPassword(null);
        WebUtils.setLoginUser(user);
        // The role string comes from the ten-minute cache, so a role change may not show at login
        // until that entry expires.
        WebUtils.setLoginUserRole(findUserRoleStringInCache(user.getId()));
        WebUtils.setLoginType(loginType);

        loginLog.setLoginStatus("SUCCESS");
        // User id, version and account go into the log only now that the user is known. This
        // SUCCESS save runs in the caller's thread.
        setLoginLogUserInfo(loginLog, user);
        saveLoginLog(loginLog);

        // Runs after the log is complete, so the cache entry gets the user id, session id and
        // device type.
        saveLoginInfoCache(loginLog);

        return user;
    }


    /*--------自動登錄-------*/
    @Override
    public User autoLogin(String id, String account, String loginType) {
        // A blank account yields null. authenticateWithBuilder turns that into a FAIL log and a
        // null return rather than an exception.
        return authenticateWithBuilder(account, loginType, () -> {
            if (StringUtil.isBlank(account)) {
                return null;
            } else {
                User user = userRepository.findByAccount(account);
                // A given id replaces the id of the user loaded by account, and the role lookup
                // later uses that replaced id.
                if (user != null && id != null) {
                    user.setId(id);
                }
                return user;
            }
        });
    }

    @Override
    public User autoLoginWithSystem(String loginType) {
        // The system user is built in memory with a fixed id and account. The builder therefore
        // never returns null, and the failure branch is never taken.
        User user = buildSystemUser();
        return authenticateWithBuilder(user.getAccount(), loginType, () -> user);
    }

    @Override
    public User autoLoginWithAccount(String id, String account, String loginType) {
        // Builds an unsaved User from the given id and account without checking that they exist.
        // The role lookup uses the given id.
        User loginUser = buildAccountUser(id, account);
        return authenticateWithBuilder(loginUser.getAccount(), loginType, () -> loginUser);
    }

    /*
     * 兩種登錄方式：
     * 1. 帳號密碼登錄：authenticate
     * 2. 系統級別登錄，用戶 id 或 account 直接登錄: autoLoginWithSystem autoLoginWithAccount
     *
     * */
    //根据 loginUserBuilder 返回的 user 确定是否登录
    private User authenticateWithBuilder(String account, String loginType, LoginUserBuilder loginUserBuilder) {
        //登录日志
        LoginLog loginLog = new LoginLog();

        // Only the failure path saves a LoginLog; success writes no log and no LoginCache entry.
        User user = loginUserBuilder.buildLoginUser();
        if (user == null) {
            logger.warn("Authentication failed for non-existent user {}.", account);
            loginLog.setAccount(account);
            loginLog.setLoginType(loginType);
            loginLog.setLoginStatus("FAIL");
            loginLog.setRemark("Authentication failed for non-existent user : " + account);
            saveLoginLog(loginLog);
            return null;
        }
        logger.debug("User {} successfully authenticated.", account);

        // Unlike authenticate, no password or status check applies: any non-null user from the
        // builder is logged in.
        user.setPassword(null);
        WebUtils.setLoginUser(user);
        WebUtils.setLoginUserRole(findUserRoleStringInCache(user.getId()));
        WebUtils.setLoginType(loginType);

        return user;
    }

    @FunctionalInterface
    interface LoginUserBuilder {
        User buildLoginUser();
    }


    /**
     * Holder class whose static caches are created on the first cached lookup. Being static, they
     * are shared by every instance of this service.
     */
    private static class CacheHolder {  //二个缓存
        //CacheLoader 没有缓存的数据时，key 去加载 value
        private static LoadingCache<String, String> userRoleCache = CacheBuilder.newBuilder()
                .initialCapacity(100)  //100,之后根据需要自动扩大
                .maximumSize(10000)  //最多放10000条记录
                .expireAfterWrite(10, TimeUnit.MINUTES) //缓存10 分钟
                .build(new CacheLoader<String, String>() {
                    public String load(String userId) throws Exception {
                        // The call goes through the Spring bean, since the static holder has no
                        // instance of its own to call.
                        String userRoleString = SpringContext.getBean(BaseUserService.class).findUserRoleString(userId);
                        // Guava's LoadingCache rejects null values from a loader, so a user with
                        // no role string is cached as an empty string.
                        if (userRoleString == null) {
                            return "";
                        }
                        return userRoleString;
                    }
                });

        /**
         * Holds one entry in practice, because findAllMenuUrlWithRoleInCache always uses the same
         * constant key.
         */
        private static LoadingCache<String, Map<String, List>> menuUrlRoleCache = CacheBuilder.newBuilder()
                .initialCapacity(1)  //1,之后根据需要自动扩大
                .maximumSize(10)  //最多放10条记录
                .expireAfterWrite(10, TimeUnit.MINUTES) //缓存10 分钟
                .build(new CacheLoader<String, Map<String, List>>() {
                    public Map<String, List> load(String key) throws Exception {
                        Map<String, List> allMenuUrlWithRole = SpringContext.getBean(BaseUserService.class).findAllMenuUrlWithRole();
                        // A null map is cached as an empty HashMap for the same null rule.
                        if (allMenuUrlWithRole == null) {
                            return new HashMap<>();
                        }
                        return allMenuUrlWithRole;
                    }
                });
    }


    @Override
    public String findUserRoleString(String userId) {
        return userRepository.findUserRoleString(userId);
    }

    @Override
    public String findUserRoleStringInCache(String userId) {
        // getUnchecked loads on a miss and wraps a loader exception in an unchecked one. Entries
        // expire ten minutes after loading.
        return CacheHolder.userRoleCache.getUnchecked(userId);
    }

    @Override
    public Map<String, List> findAllMenuUrlWithRole() {
        return userRepository.findAllMenuUrlWithRole();
    }

    @Override
    public Map<String, List> findAllMenuUrlWithRoleInCache() {
        // The key only names the single entry; the whole map is reloaded as one value on a miss or
        // expiry.
        return CacheHolder.menuUrlRoleCache.getUnchecked("findAllMenuUrlWithRoleInCache");
    }


    /*------- 數據配置 ---------*/
    private User buildAccountUser(String id, String account) {
        User user = new User();
        user.setId(id);
        user.setAccount(account);
        user.setRealName(account);
        // Account logins all share this fixed corporate id, and the account doubles as the real
        // name.
        user.setCorpId("account_corpId_997");

        return user;
    }

    //系統用戶
    private User buildSystemUser() {
        User user = new User();
        // Fixed identity used for every system login.
        user.setId("system_uid_998");
        user.setAccount("system");
        user.setRealName("system");
        user.setCorpId("system_corpId_998");

        return user;
    }

    /*------- 登录参数 ---------*/

    //Login
    public static LoginLog buildLoginLog(String account, String loginType) {
        // Static but tied to the current request. getSession(false) creates no session, so
        // sessionId stays null when none exists.
        HttpServletRequest request = WebUtils.getRequest();
        String sessionId = Optional.ofNullable(request.getSession(false)).map(HttpSession::getId).orElse(null);
        String header = request.getHeader("User-Agent");
        LoginLog loginLog = new LoginLog();

        String browser = "";
        String os = "";
        String device = "";
        String deviceType = "";

        UserAgentResult userAgentResult = UserAgentUtils.getUserAgentResult(header);
        browser = userAgentResult.getBrowser();
        device = userAgentResult.getDevice();
        deviceType = userAgentResult.getDeviceType();
        os = userAgentResult.getOs();

        // Also stores the parsed user-agent data through WebUtils as a side effect.
        WebUtils.setLoginUserAgentInfo(userAgentResult);

        /*--------- 一般以上參數 ---------*/
        if (browser.length() > 100) {
            // Browser names are cut to 100 characters; for example, a 130-character name keeps its
            // first 100.
            browser = browser.substring(0, 100);
        }
        loginLog.setLoginBrowser(browser);
        loginLog.setLoginOs(os);
        loginLog.setLoginDevice(device);
        loginLog.setLoginDeviceType(deviceType);

        // header 截取一部分
        if (header != null && header.length() > 400) {
            // The raw header is cut to 400 characters, and a missing header stays null.
            header = header.substring(0, 400);
        }
        loginLog.setUserAgent(header);
        loginLog.setServerIp(SystemUtil.getLocalIP());
        loginLog.setLoginIp(WebUtils.getIpFromRequest(request));
        // loginCode holds the typed account even when no user matches. account is set by
        // setLoginLogUserInfo, which authenticate calls only on success.
        loginLog.setLoginCode(account);

        loginLog.setLoginImei("");
        // The time is taken when the log is built, before the account lookup.
        loginLog.setLoginTime(new Date());
        loginLog.setLoginType(loginType);

        loginLog.setSessionId(sessionId);

        return loginLog;
    }

    //保存登录
    private void saveLoginLog(LoginLog loginLog) {
        // A refused authenticate throws right after this and rolls back the service call's
        // transaction, so FAIL rows are saved from their own thread, in their own transaction.
        if ("FAIL".equals(loginLog.getLoginStatus())) {
            // join makes the caller wait for the save in the new thread. A failing save surfaces
            // from join as a CompletionException wrapping the cause.
            CompletableFuture.runAsync(() -> loginLogService.save(loginLog), r -> new Thread(r).start()).join();
        } else {
            // SUCCESS logs are saved in the caller's thread.
            loginLogService.save(loginLog);
        }
    }

    //保存至緩存
    public static void saveLoginInfoCache(LoginLog loginLog) {
        // Reads userId from the log, so the log should already carry user info, as
        // setLoginLogUserInfo provides in authenticate.
        LoginInfo loginInfo = new LoginInfo();
        // The device type, not the device name, becomes LoginInfo's device.
        loginInfo.setLoginDevice(loginLog.getLoginDeviceType());
        loginInfo.setSessionId(loginLog.getSessionId());
        loginInfo.setUserId(loginLog.getUserId());
        LoginCache.addLoginInfo(loginInfo);
    }

    public static LoginLog setLoginLogUserInfo(LoginLog loginLog, User user) {
        // A null user leaves the log unchanged. The same log object is returned either way, for
        // chaining.
        if (user != null) {
            loginLog.setUserId(user.getId());
            loginLog.setUserIdVer(user.getVersion());
            loginLog.setAccount(user.getAccount());
        }
        return loginLog;
    }
}
