/*
 * Extends the String-keyed User repository with lookup by account, a per-user role string, and a
 * String-keyed map of lists.
 */
package cn.nornerio.core.repository;

import cn.nornerio.core.entity.User;

import java.util.List;
import java.util.Map;

public interface BaseUserRepository extends BaseRepository<User> {

    public User findByAccount(String account);

    public String findUserRoleString(String userId);

    public Map<String, List> findAllMenuUrlWithRole();
}
