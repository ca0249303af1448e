/*
 * Builds the pac4j Config lazily, once, and hands out that same instance afterwards. It holds two
 * direct clients that check an account and password read from request parameters, plus a CAS
 * client when CAS is enabled. getConfig guards the build with the class lock, and buildConfig
 * assembles the clients. Each AccountClient, on init, wires a FormExtractor for its own parameter
 * names and the shared authenticate method. That method calls BaseUserService and stores a
 * CommonProfile on the credentials.
 */
package cn.nornerio.base.config.security.pac4j.support;

import cn.nornerio.base.config.security.shiro.helper.ShiroHelper;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.common.SpringContext;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.service.BaseUserService;

import java.util.ArrayList;
import java.util.List;

import org.pac4j.cas.client.CasClient;
import org.pac4j.cas.config.CasConfiguration;
import org.pac4j.core.client.Client;
import org.pac4j.core.client.Clients;
import org.pac4j.core.client.DirectClient;
import org.pac4j.core.config.Config;
import org.pac4j.core.context.Pac4jConstants;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.credentials.UsernamePasswordCredentials;
import org.pac4j.core.credentials.extractor.FormExtractor;
import org.pac4j.core.exception.CredentialsException;
import org.pac4j.core.profile.CommonProfile;

/**
 * Holds the single pac4j Config, built on first use.
 * <p>
 * Clients: "fly_client" (account/password login), "MockLoginClient" (the same check with the
 * ShiroHelper mock parameter names) and, when CAS is enabled, "CasClient".
 */
public class SecurityConfigHolder {

    /**
     * 账号密码登录客户端名
     */
    private static final String FLY_CLIENT_NAME = "fly_client";

    /**
     * 模拟登录客户端名
     */
    private static final String MOCK_CLIENT_NAME = "MockLoginClient";

    /**
     * CAS回调路径
     */
    private static final String CALLBACK_PATH = "/api/core/auth!callback";

    /**
     * Set only inside getConfig; each caller after the first gets the same instance.
     */
    private static Config config;

    private SecurityConfigHolder() {
    }

    /**
     * 获取pac4j配置
     */
    public static synchronized Config getConfig() {
        // The synchronized class lock makes two concurrent first callers build the Config once,
        // not twice.
        if (config == null) {
            config = buildConfig();
        }
        return config;
    }

    private static Config buildConfig() {
        List<Client> clients = new ArrayList<>();
        clients.add(new AccountClient(FLY_CLIENT_NAME, "account", "password"));
        clients.add(new AccountClient(MOCK_CLIENT_NAME, ShiroHelper.MOCK_USER_NAME, ShiroHelper.MOCK_USER_PASSWORD));
        // CAS settings are read only at the first build; a later change does not reach the cached
        // Config.
        if (ResourceUtils.CasConfig.isEnabled()) {
            // Named "CasClient" after its class.
            clients.add(new CasClient(new CasConfiguration(ResourceUtils.CasConfig.getCasUrl() + "/login")));
        }
        // The callback URL is derived from the server URL even when CAS is disabled.
        String callbackUrl = ResourceUtils.CasConfig.getServerUrl() + CALLBACK_PATH;
        // Config creates an empty, modifiable authorizers map.
        return new Config(new Clients(callbackUrl, clients));
    }

    /**
     * Checks account and password with BaseUserService.authenticate.
     */
    private static void authenticate(UsernamePasswordCredentials credentials, WebContext context) {
        // A blank account or password fails before any user lookup, with a message code as the
        // CredentialsException text.
        if (StringUtil.isBlank(credentials.getUsername()) || StringUtil.isBlank(credentials.getPassword())) {
            throw new CredentialsException("sys.nameORpwd.empty");
        }
        User user;
        try {
            // A BaseRunTimeException built from only a code has that code as its message, so the
            // code passes through unchanged.
            user = SpringContext.getBean(BaseUserService.class)
                    .authenticate(credentials.getUsername(), credentials.getPassword());
        } catch (BaseRunTimeException e) {
            // pac4j answers a CredentialsException with 401.
            throw new CredentialsException(e.getMessage());
        }
        // The profile id is the user's id, and the account as typed is kept as the username
        // attribute. Setting the profile on the credentials is how this void authenticator hands
        // its result back to pac4j.
        CommonProfile profile = new CommonProfile();
        profile.setId(user.getId());
        profile.addAttribute(Pac4jConstants.USERNAME, credentials.getUsername());
        credentials.setUserProfile(profile);
    }

    /**
     * Direct client reading account and password from request parameters.
     */
    private static class AccountClient extends DirectClient<UsernamePasswordCredentials, CommonProfile> {

        private final String accountParameter;

        private final String passwordParameter;

        AccountClient(String name, String accountParameter, String passwordParameter) {
            setName(name);
            this.accountParameter = accountParameter;
            this.passwordParameter = passwordParameter;
        }

        @Override
        protected void clientInit() {
            // Runs at client init, so the parameter names stored by the constructor are the ones
            // the extractor reads.
            defaultCredentialsExtractor(new FormExtractor(accountParameter, passwordParameter));
            defaultAuthenticator(SecurityConfigHolder::authenticate);
        }
    }
}
