/*
 * Builds a stored procedure call through chained setters, then runs it and wraps the result. The
 * setters only store the table and procedure names and append parameter records to three lists, so
 * nothing reaches the database until execute. On its first call, execute builds the
 * StoredProcedureQuery, runs it and passes it, with the OUT list, to
 * StoredProcedureResultHelperImpl. The EntityManager comes from EntityManagerHolder, chosen by the
 * table name. resolveProcessDto follows the same path, taking its description from a ProcessDto
 * and its values from a map.
 */
package cn.nornerio.core.common.db.helper.storedprocedure.impl;

import cn.nornerio.common.util.CollectionUtils;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessDto;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessParameter;
import cn.nornerio.core.common.db.helper.storedprocedure.StoredProcedureHelper;
import cn.nornerio.core.common.db.helper.storedprocedure.StoredProcedureResultHelper;
import cn.nornerio.core.config.db.EntityManagerHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.ParameterMode;
import javax.persistence.StoredProcedureQuery;
import javax.persistence.TemporalType;

public class StoredProcedureHelperImpl implements StoredProcedureHelper {
    /**
     * Kept in call order; buildQuery registers inputs as IN, outputs as OUT and cursors as
     * REF_CURSOR, in that order.
     */
    private List<ProcedureParameter> inputParameters = new ArrayList<>();
    private List<ProcedureParameter> outputParameters = new ArrayList<>();
    private List<ProcedureParameter> cursorParameters = new ArrayList<>();
    /**
     * Built and executed on the first execute and reused afterwards, so parameters added after
     * that call never reach the database.
     */
    private StoredProcedureQuery query;
    private String tableName;
    private String procedureName;
    /**
     * Looked up lazily in buildQuery from tableName and then kept for this instance.
     */
    private EntityManager entityManager;

    public StoredProcedureHelperImpl() {

    }

    @Override
    public StoredProcedureHelper setFirstTableNameInProcedure(String tableName) {
        this.tableName = tableName;
        return this;
    }

    @Override
    public StoredProcedureHelper setProcedureName(String procedureName) {
        this.procedureName = procedureName;
        return this;
    }


    @Override
    public StoredProcedureHelper setInputParameter(String name, Object value, Class type) {
        ProcedureParameter parameter = new ProcedureParameter();
        parameter.setName(name);
        parameter.setValue(value);
        parameter.setType(type);
        inputParameters.add(parameter);
        return this;
    }

    /**
     * Infers the type from the value. Calendar and Date values go to the temporal overloads with
     * TIMESTAMP: new Date() is recorded as Date.class with TIMESTAMP, while 5 is recorded as
     * Integer.class through the three-argument overload.
     */
    @Override
    public StoredProcedureHelper setInputParameter(String name, Object value) {
        if (value instanceof Calendar) {
            return setInputParameter(name, (Calendar) value, TemporalType.TIMESTAMP);
        } else if (value instanceof Date) {
            return setInputParameter(name, (Date) value, TemporalType.TIMESTAMP);
        }
        // A null value has no class to read, so its type falls back to Date.class.
        return setInputParameter(name, value, value == null ? Date.class : value.getClass());
    }

    /**
     * The type is fixed to Calendar.class, which makes buildQuery bind the value through the
     * Calendar setParameter overload.
     */
    @Override
    public StoredProcedureHelper setInputParameter(String name, Calendar value, TemporalType temporalType) {
        ProcedureParameter parameter = new ProcedureParameter();
        parameter.setName(name);
        parameter.setValue(value);
        parameter.setType(Calendar.class);
        parameter.setTemporalType(temporalType);
        inputParameters.add(parameter);
        return this;
    }

    @Override
    public StoredProcedureHelper setInputParameter(String name, Date value, TemporalType temporalType) {
        ProcedureParameter parameter = new ProcedureParameter();
        parameter.setName(name);
        parameter.setValue(value);
        parameter.setType(Date.class);
        parameter.setTemporalType(temporalType);
        inputParameters.add(parameter);
        return this;
    }

    /**
     * One recorded parameter. Input entries use name, value and type, plus temporalType for Date
     * and Calendar. OUT entries carry only a name and a type, and cursor entries only a name. It
     * is a non-static inner class with package access, so StoredProcedureResultHelperImpl can read
     * the names.
     */
    class ProcedureParameter {
        private String name;
        private Object value;
        private TemporalType temporalType;
        private Class type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public TemporalType getTemporalType() {
            return temporalType;
        }

        public void setTemporalType(TemporalType temporalType) {
            this.temporalType = temporalType;
        }

        public Class getType() {
            return type;
        }

        public void setType(Class type) {
            this.type = type;
        }
    }

    @Override
    public StoredProcedureHelper setOutputParameter(String name, Class type) {
        ProcedureParameter parameter = new ProcedureParameter();
        parameter.setName(name);
        parameter.setType(type);
        outputParameters.add(parameter);
        return this;
    }

    /**
     * Cursor entries get no type here; buildQuery registers each of them with Map.class.
     */
    @Override
    public StoredProcedureHelper setOutputCursorParameter(String name) {
        ProcedureParameter parameter = new ProcedureParameter();
        parameter.setName(name);
        cursorParameters.add(parameter);
        return this;
    }

    @Override
    public StoredProcedureResultHelper execute() {
        StoredProcedureQuery query = executeQuery();
        // Only the OUT list is passed, so the result helper's map covers OUT parameters but not
        // cursors.
        return new StoredProcedureResultHelperImpl(query, outputParameters);
    }

    private StoredProcedureQuery executeQuery() {
        // This null check makes the build and execution happen once per helper; later execute
        // calls wrap the same executed query again.
        if (query == null) {
            query = buildQuery();
            query.execute();
        }
        return query;
    }

    private StoredProcedureQuery buildQuery() {
        // Both names are checked before any EntityManager work, because the table name selects the
        // EntityManager and the procedure name creates the query.
        if (StringUtil.isEmpty(tableName)) {
            ExceptionUtil.throwBaseRunTimeException("please call setFirstTableNameInProcedure method, tableName must not null");
        }
        if (StringUtil.isEmpty(procedureName)) {
            ExceptionUtil.throwBaseRunTimeException("procedureName must not null!! ");
        }
        if (entityManager == null) {
            entityManager = EntityManagerHolder.getEntityManager(tableName);
        }
        StoredProcedureQuery query = entityManager.createStoredProcedureQuery(procedureName);
        if (!inputParameters.isEmpty()) {
            for (ProcedureParameter parameter : inputParameters) {
                Class type = parameter.getType();
                String name = parameter.getName();
                Object value = parameter.getValue();
                query.registerStoredProcedureParameter(name, type, ParameterMode.IN);
                // Date and its subclasses bind through the temporal overload, and Calendar types
                // bind through the Calendar one. A Date recorded by the two-argument setter binds
                // with TIMESTAMP. Every other value binds as it is, under the class it was
                // registered with.
                if (Date.class.isAssignableFrom(type)) {
                    query.setParameter(name, (Date) value, parameter.getTemporalType());
                } else if (Calendar.class.isAssignableFrom(type)) {
                    query.setParameter(name, (Calendar) value, parameter.getTemporalType());
                } else {
                    query.setParameter(name, value);
                }
            }
        }
        if (!outputParameters.isEmpty()) {
            for (ProcedureParameter parameter : outputParameters) {
                Class type = parameter.getType();
                query.registerStoredProcedureParameter(parameter.getName(), type, ParameterMode.OUT);
            }
        }

        if (!cursorParameters.isEmpty()) {
            for (ProcedureParameter parameter : cursorParameters) {
                query.registerStoredProcedureParameter(parameter.getName(), Map.class, ParameterMode.REF_CURSOR);
            }
        }
        return query;
    }

    @Override
    public Map resolveProcessDto(Map inputParameter, ProcessDto inputProcessDto) {
        this.setFirstTableNameInProcedure(inputProcessDto.getFirstTableName());
        this.setProcedureName(inputProcessDto.getProcessName());
        List<ProcessParameter> inputParameters = inputProcessDto.getInputparameters();
        if (CollectionUtils.isNotEmpty(inputParameters)) {
            for (ProcessParameter processParameter : inputParameters) {
                String name = processParameter.getName();
                this.setInputParameter(name, inputParameter.get(name), processParameter.getType());
            }
        }
        List<ProcessParameter> outputParameters = inputProcessDto.getOutputparameters();
        if (CollectionUtils.isNotEmpty(outputParameters)) {
            for (ProcessParameter processParameter : outputParameters) {
                this.setOutputParameter(processParameter.getName(), processParameter.getType());
            }
        }
        StoredProcedureResultHelper processResultHelper = this.execute();

        // 返回查询结果
        Map outputParameter = new HashMap();
        // Each value is read through the result helper's per-name cache, using the names from the
        // DTO rather than this helper's list.
        if (CollectionUtils.isNotEmpty(outputParameters)) {
            for (ProcessParameter processParameter : outputParameters) {
                String name = processParameter.getName();
                outputParameter.put(name, processResultHelper.getOutputParameterValue(name));
            }
        }
        return outputParameter;
    }
}
