/*
 * Passes account lookups to the user service and runs raw native SQL on the entity manager for
 * sys_user.
 */
package cn.nornerio.webtest.service;

import cn.nornerio.core.config.db.EntityManagerHolder;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.service.BaseUserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WebtestServiceImpl implements WebtestService {

    @Autowired
    private BaseUserService baseUserService;

    @Override
    public User lookup(String account) {
        return baseUserService.findByAccount(account);
    }

    @Override
    public void runSql(String sql) {
        // Fetching the result list executes the query, so SQL errors reach the caller; the rows
        // are discarded.
        EntityManagerHolder.getEntityManager("sys_user").createNativeQuery(sql).getResultList();
    }
}
