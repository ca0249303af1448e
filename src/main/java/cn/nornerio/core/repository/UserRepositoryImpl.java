/*
 * Reads users, their role codes and the url-to-role mapping. Entity queries go through the
 * inherited DBHelper, while the role lookups run raw SQL through getSqlHelper and receive each row
 * as a map. The key case in those maps depends on the database, so both SQL methods wrap every row
 * in a CaseInsensitiveMap before reading a column.
 */
package cn.nornerio.core.repository;

import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.db.expression.Expression;
import cn.nornerio.core.common.db.helper.sqltype.GENERALSQL;
import cn.nornerio.core.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class UserRepositoryImpl extends BaseRepositoryImpl<User> implements BaseUserRepository {

    private static final Logger logger = LogManager.getLogger();

    @Override
    public User findByAccount(String account) {
        // When several users share the account, the first row from list is returned; when there is
        // no match, the result is null.
        List<User> list = getDbHelper().add(Expression.eq("account", account)).list();
        User entity=null;
        if (!list.isEmpty()){
            entity = list.get(0);
        }
        return entity;
    }

    // 用户所拥有的角色code，以逗号拼接返回
    @Override
    public String findUserRoleString(String userId) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        // The inner select gathers the role ids linked to the user with isNew 1. The outer select
        // keeps the codes of those roles whose own isNew is also 1, binding userId as a named
        // parameter.
        GENERALSQL sql = GENERALSQL.build(
                "select code from sys_role where isNew=1 and id in( " +
                        "select roleId from sys_role_user where userId=:userId and isNew=1 )");

        List<Map> list = getSqlHelper().setSql(sql, param).listMap();
        String userRoles = "";
        if (list != null && !list.isEmpty()) {
            // H2 answers unquoted aliases in upper case (CODE), MySQL as written (code).
            List collect = list.stream().map(m -> new CaseInsensitiveMap<>(m).get("code"))
                    .collect(Collectors.toList());
            // Codes are joined in row order: rows admin and user give "admin,user". A null or
            // empty result leaves the empty string, which is also what gets logged.
            userRoles = StringUtil.join(collect, ",");
        }

        logger.info(userId + ":" + userRoles);
        return userRoles;

    }

    // 找到所有的url跟role的映射关系
    @Override
    public Map<String, List> findAllMenuUrlWithRole() {


        Map<String, Object> param = new HashMap<>();
        // The first branch maps urls to roles through the menus each role holds in sys_role_menu.
        // The second takes urls tied to a role directly by url.roleId. UNION ALL keeps both sets,
        // then the outer DISTINCT drops repeated code/url pairs and any row where either value is
        // null.
        String sql = "\n" +
                " SELECT DISTINCT *\n" +
                " FROM (\n" +
                "\n" +
                "       SELECT\n" +
                "         DISTINCT\n" +
                "         t.code  code,\n" +
                "         url.url url\n" +
                "       FROM sys_menu_url url INNER JOIN (\n" +
                "                                          SELECT DISTINCT\n" +
                "                                            role.code        code,\n" +
                "                                            role_menu.menuId menuId,\n" +
                "                                            role_menu.roleId roleId\n" +
                "                                          FROM sys_role_menu role_menu, sys_role role\n" +
                "                                          WHERE\n" +
                "                                            role.code IS NOT NULL AND role.isNew = 1 AND role_menu.isNew = 1 AND\n" +
                "                                            role_menu.roleId = role.id\n" +
                "                                        ) t ON url.menuId = t.menuId\n" +
                "       WHERE url.isNew = 1\n" +
                "       UNION ALL\n" +
                "       SELECT DISTINCT\n" +
                "         role.code code,\n" +
                "         url.url   url\n" +
                "       FROM sys_menu_url url, sys_role role\n" +
                "       WHERE url.roleId = role.id) ttt\n" +
                " WHERE ttt.code IS NOT NULL AND ttt.url IS NOT NULL";

        List<Map> list = getSqlHelper()
                .setSql(GENERALSQL.build(sql), param).listMap();
        Map<String, List> mapRolesOfUrl = new HashMap<>();
        for (Map<String, Object> m : list) {
            // H2 answers unquoted aliases in upper case (CODE), MySQL as written (code).
            m = new CaseInsensitiveMap<>(m);
            String code = (String) m.get("code");
            String url = (String) m.get("url");


            // Codes are grouped per url: rows (admin,/a), (user,/a), (admin,/b) give {/a=[admin,
            // user], /b=[admin]}. The put stores the list when getOrDefault had to create a new
            // one.
            List roleList = mapRolesOfUrl.getOrDefault(url, new ArrayList());
            roleList.add(code);
            mapRolesOfUrl.put(url, roleList);
        }

        return mapRolesOfUrl;
    }
}
