/*
 * Finds and closes LoginLog rows by session id using the inherited DBHelper query builder. The two
 * finders add equality or null conditions to a helper, run list, and return the first match or
 * null. The update method narrows by session, user and a null logoutType, then writes logoutType
 * and logoutTime in one update call.
 */
package cn.nornerio.core.repository;

import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.common.db.expression.Expression;
import cn.nornerio.core.entity.LoginLog;

import java.util.Date;
import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public class LoginLogRepositoryImpl extends BaseRepositoryImpl<LoginLog> implements LoginLogRepository {

    @Override
    public LoginLog findBySessionId(String sessionId) {
        DBHelper dbHelper = getDbHelper();
        dbHelper.add(Expression.eq("sessionId", sessionId));
        // A null or empty result gives null. With several matches only the first row returned by
        // list is used.
        return (LoginLog) Optional.ofNullable(dbHelper.list()).
                filter(list -> !list.isEmpty()).
                map(list -> list.get(0)).
                orElse(null);
    }

    @Override
    public LoginLog findBySessionIdAndLogoutTypeIsNull(String sessionId) {
        DBHelper dbHelper = getDbHelper();
        dbHelper.add(Expression.eq("sessionId", sessionId));
        dbHelper.add(Expression.isNull("logoutType"));
        // The extra isNull condition limits the match to a login whose logoutType has not been
        // recorded yet.
        return (LoginLog) Optional.ofNullable(dbHelper.list()).
                filter(list -> !list.isEmpty()).
                map(list -> list.get(0)).
                orElse(null);

    }

    @Override
    public void updateLogoutTypeBySessionIdAndLogoutTypeIsNull(String userId, String sessionId, String logoutType, Date logoutTime) {
        DBHelper dbHelper = getDbHelper();
        dbHelper.add(Expression.eq("sessionId", sessionId));
        dbHelper.add(Expression.eq("userId", userId));
        // Because only rows with a null logoutType match, a session already closed is left as it
        // is, and a second call for the same session changes nothing.
        dbHelper.add(Expression.isNull("logoutType"));
        dbHelper.setUpdateColumn("logoutType", logoutType);
        dbHelper.setUpdateColumn("logoutTime", logoutTime);
        dbHelper.update();
    }
}
