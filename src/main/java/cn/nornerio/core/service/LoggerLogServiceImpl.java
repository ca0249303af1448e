/*
 * Spring service for LoggerLog that inherits every operation from BaseServiceImpl. It does not
 * override getCurrRepository, so calls use the single BaseRepository<LoggerLog> bean that
 * BaseServiceImpl resolves, not the loggerLogRepository field.
 */
package cn.nornerio.core.service;

import cn.nornerio.core.entity.LoggerLog;
import cn.nornerio.core.repository.LoggerLogRepository;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoggerLogServiceImpl extends BaseServiceImpl<LoggerLog> implements LoggerLogService {
    private static final Logger logger = LogManager.getLogger();
    @Autowired
    LoggerLogRepository loggerLogRepository;
}
