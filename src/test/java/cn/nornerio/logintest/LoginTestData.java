/*
 * Creates users and roles in the started application's database, and runs raw SQL for the tests'
 * checks. Each helper goes through FlyTestSupport.context, so FlyTestSupport.start must run first.
 * A random UUID suffix keeps accounts and ids from clashing with rows left by earlier tests.
 */
package cn.nornerio.logintest;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.base.util.SystemUtil;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.service.BaseUserService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Users, roles and login-log rows of the started application (its H2 database); every account is
 * new per run.
 */
public class LoginTestData {

    public static final String PASSWORD = "secret1";
    public static final String CHROME = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
            + " (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    public static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15"
            + " (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1";

    public static String unique() {
        // Gives 32 hex characters, because the four dashes of the UUID are removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A sys_user saved through BaseUserService, with PASSWORD and the given role codes. */
    public static User newUser(String status, String... roleCodes) throws Exception {
        User user = new User();
        // The account is "lt" plus 12 random hex characters, 14 characters in all.
        user.setAccount("lt" + unique().substring(0, 12));
        // The password is stored encrypted, so a login must send PASSWORD in plain text.
        user.setPassword(SystemUtil.encryptPassword(PASSWORD));
        user.setStatus(status);
        user.setCorpId("logintest");
        user.setTenantId("1001");
        FlyTestSupport.context.getBean(BaseUserService.class).save(user);
        for (String code : roleCodes) {
            String roleId = unique();
            // Each code gets a new sys_role row, so two users given the same code get two separate
            // roles.
            update("insert into sys_role(id, code, name, isNew) values(?, ?, ?, 1)", roleId, code, code);
            update("insert into sys_role_user(id, roleId, userId, isNew) values(?, ?, ?, 1)", unique(), roleId, user.getId());
        }
        return user;
    }

    private static JdbcTemplate jdbc() {
        // A new template is built on each call, over the DataSource of the running context.
        return new JdbcTemplate(FlyTestSupport.context.getBean(DataSource.class));
    }

    public static void update(String sql, String... args) {
        // The cast passes the strings as the argument array instead of as a single vararg.
        jdbc().update(sql, (Object[]) args);
    }

    /** Rows as arrays of their column values, in the order of the select list. */
    public static List<String[]> rows(String sql, String... args) {
        // Every column is read as a string with 1-based JDBC indexes, so a count(*) result comes
        // back as text, for example "2".
        return jdbc().query(sql, (Object[]) args, (resultSet, rowNum) -> {
            String[] row = new String[resultSet.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = resultSet.getString(i + 1);
            }
            return row;
        });
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> obj(Map<String, Object> answer) {
        // The JSON answer holds its payload under "obj", which the tests read as a nested map.
        return (Map<String, Object>) answer.get("obj");
    }
}
