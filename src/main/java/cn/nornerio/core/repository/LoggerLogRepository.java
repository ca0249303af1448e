/*
 * String-keyed repository for LoggerLog entities, adding no methods of its own.
 */
package cn.nornerio.core.repository;

import cn.nornerio.core.entity.LoggerLog;

public interface LoggerLogRepository extends BaseRepository<LoggerLog> {

}
