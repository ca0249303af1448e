/*
 * Gives QtMaster the same kind of callback as the item repository, but only for DBHelper, typed to
 * QtMaster.
 */
package cn.nornerio.querytest.repository;

import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.repository.BaseRepository;
import cn.nornerio.querytest.entity.QtMaster;

import java.util.function.Function;

public interface QtMasterRepository extends BaseRepository<QtMaster> {

    <T> T withDbHelper(Function<DBHelper<QtMaster>, T> work);
}
