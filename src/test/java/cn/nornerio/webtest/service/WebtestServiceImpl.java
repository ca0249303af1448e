package cn.nornerio.webtest.service;

import cn.nornerio.core.entity.User;
import cn.nornerio.core.service.BaseUserService;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WebtestServiceImpl implements WebtestService {

    @Autowired
    private BaseUserService baseUserService;

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public User lookup(String account) {
        return baseUserService.findByAccount(account);
    }

    @Override
    public void runSql(String sql) {
        entityManager.createNativeQuery(sql).getResultList();
    }
}
