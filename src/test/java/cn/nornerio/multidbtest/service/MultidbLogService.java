/*
 * Service for MultidbLog that hands its queries straight to MultidbLogRepository.
 * MultidbMainService calls its inherited save to write into the second database inside one of its
 * own calls.
 */
package cn.nornerio.multidbtest.service;

import cn.nornerio.core.service.BaseServiceImpl;
import cn.nornerio.multidbtest.entity.MultidbLog;
import cn.nornerio.multidbtest.repository.MultidbLogRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultidbLogService extends BaseServiceImpl<MultidbLog> {

    @Autowired
    private MultidbLogRepository repository;

    public List<MultidbLog> findAll() {
        return repository.findAll();
    }

    public List<Map> listByName(String name) {
        return repository.listByName(name);
    }

    public List<Map> joinMain(String name) {
        return repository.joinMain(name);
    }
}
