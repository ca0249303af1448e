/*
 * String-keyed repository for WebLog entities plus a no-argument, no-result queryWebLog operation.
 */
package cn.nornerio.core.repository;

import cn.nornerio.core.entity.WebLog;

public interface WebLogRepository  extends BaseRepository<WebLog> {
    public void queryWebLog();
}
