package cn.nornerio.webtest.service;

import cn.nornerio.core.entity.User;

public interface WebtestService {

    /** Looks the account up through the user service (one nested service call, one query). */
    User lookup(String account);

    /** Runs the given SQL through the JPA entity manager. */
    void runSql(String sql);
}
