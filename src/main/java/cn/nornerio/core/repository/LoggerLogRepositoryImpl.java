/*
 * Spring repository for LoggerLog records; it adds nothing to the operations inherited from
 * BaseRepositoryImpl.
 */
package cn.nornerio.core.repository;

import cn.nornerio.core.entity.LoggerLog;

import org.springframework.stereotype.Repository;

@Repository
public class LoggerLogRepositoryImpl extends BaseRepositoryImpl<LoggerLog> implements LoggerLogRepository {
}
