/*
 * Gives read access to an executed stored procedure: result rows, update count, and OUT parameter
 * values by name or as a map.
 */
package cn.nornerio.core.common.db.helper.storedprocedure;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.List;
import java.util.Map;

@KeepPublic
public interface StoredProcedureResultHelper {

    List<Object[]> getResultListArray();

    int getUpdateCount();

    Object getOutputParameterValue(String parameterName);

    Map getOutputParameterValueMap();

}
