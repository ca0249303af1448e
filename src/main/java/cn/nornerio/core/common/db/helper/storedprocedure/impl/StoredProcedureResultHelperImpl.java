/*
 * Wraps a StoredProcedureQuery that StoredProcedureHelperImpl.execute has already run, and reads
 * results from it. Each OUT parameter value is fetched from the query at most once per name and
 * then served from a local map.
 */
package cn.nornerio.core.common.db.helper.storedprocedure.impl;

import cn.nornerio.core.common.db.helper.storedprocedure.StoredProcedureResultHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.StoredProcedureQuery;

public class StoredProcedureResultHelperImpl implements StoredProcedureResultHelper {
    private StoredProcedureQuery query;
    /**
     * The helper's OUT parameter records; they decide which names getOutputParameterValueMap
     * returns.
     */
    private List<StoredProcedureHelperImpl.ProcedureParameter> parameters;

    /**
     * Cache keyed by parameter name. Checking containsKey rather than the value means a null OUT
     * value is cached as well and never fetched again.
     */
    private Map outputCache = new HashMap();

    StoredProcedureResultHelperImpl(StoredProcedureQuery query, List<StoredProcedureHelperImpl.ProcedureParameter> parameters) {
        this.query = query;
        this.parameters = parameters;
    }

    @Override
    public List<Object[]> getResultListArray() {
        // The query's raw result list is returned as List<Object[]> without conversion; the actual
        // shape of each row depends on the procedure.
        return query.getResultList();
    }

    @Override
    public int getUpdateCount() {
        return query.getUpdateCount();
    }

    @Override
    public Object getOutputParameterValue(String parameterName) {
        if (outputCache.containsKey(parameterName)) {
            return outputCache.get(parameterName);
        }
        Object value = query.getOutputParameterValue(parameterName);
        outputCache.put(parameterName, value);
        return value;
    }

    @Override
    public Map getOutputParameterValueMap() {
        Map result = new HashMap();
        for (StoredProcedureHelperImpl.ProcedureParameter parameter : parameters) {
            String name = parameter.getName();
            result.put(name, getOutputParameterValue(name));
        }
        return result;
    }


}
