/*
 * Service for WebLog entities with one extra operation, queryWebLog, which takes and returns
 * nothing.
 */
package cn.nornerio.core.service;

import cn.nornerio.core.entity.WebLog;

import org.springframework.validation.annotation.Validated;

@Validated
public interface WebLogService extends BaseService<WebLog> {

    void queryWebLog();
}
