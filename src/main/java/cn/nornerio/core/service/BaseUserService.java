/*
 * Service contract for User accounts: lookup by account, password authentication, and three
 * password-free login variants. It also declares role-string and menu-URL queries, each in a
 * direct and a cached form. @Validated lets Spring enforce the @NotBlank constraints on
 * authenticate before an implementation runs.
 */
package cn.nornerio.core.service;

import cn.nornerio.core.entity.User;
import cn.nornerio.core.validation.NotBlank;

import java.util.List;
import java.util.Map;

import org.springframework.validation.annotation.Validated;

/*
 * spring validate 参数 @Validated
 *
 * */
@Validated
public interface BaseUserService extends BaseService<User> {

    User findByAccount(String account);

    /**
     * A blank account or password is rejected with the sys.nameORpwd.empty message.
     */
    User authenticate(@NotBlank(message = "{sys.nameORpwd.empty}") String account, @NotBlank(message = "{sys.nameORpwd.empty}") String password);

    User autoLogin(String id, String account, String loginType);

    User autoLoginWithSystem(String loginType);

    User autoLoginWithAccount(String id, String account, String loginType);

    String findUserRoleStringInCache(String userId);

    String findUserRoleString(String userId);

    Map<String, List> findAllMenuUrlWithRoleInCache();

    Map<String, List> findAllMenuUrlWithRole();

}
