/*
 * Service for LoggerLog entities that adds no operations beyond the BaseService contract.
 */
package cn.nornerio.core.service;

import cn.nornerio.core.entity.LoggerLog;

import org.springframework.validation.annotation.Validated;

@Validated
public interface LoggerLogService extends BaseService<LoggerLog> {

}
