package cn.nornerio.multidbtest.service;

import cn.nornerio.core.service.BaseServiceImpl;
import cn.nornerio.multidbtest.entity.MultidbLog;
import cn.nornerio.multidbtest.entity.MultidbMain;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultidbMainService extends BaseServiceImpl<MultidbMain> {

    @Autowired
    private MultidbLogService logService;

    /**
     * Saves into the default database, then into the second one through another service, then
     * throws the given failure when it is not null.
     */
    public void saveBothThenFail(MultidbMain main, MultidbLog log, RuntimeException failure) {
        save(main);
        logService.save(log);
        if (failure != null) {
            throw failure;
        }
    }
}
