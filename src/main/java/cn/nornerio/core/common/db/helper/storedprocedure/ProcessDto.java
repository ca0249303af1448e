/*
 * Describes a stored procedure call as data: the procedure name, a table name used to choose the
 * EntityManager, and lists of input and output parameters. StoredProcedureHelper.resolveProcessDto
 * reads it to configure and run a call.
 */
package cn.nornerio.core.common.db.helper.storedprocedure;

import cn.nornerio.core.dto.BaseDto;

import java.util.List;

public class ProcessDto extends BaseDto {

    private String processName;

    /**
     * StoredProcedureHelperImpl.resolveProcessDto passes this to setFirstTableNameInProcedure,
     * which uses it only to pick the EntityManager.
     */
    private String firstTableName;

    /**
     * Only names and types are kept here; resolveProcessDto reads the values from the caller's map
     * under each name.
     */
    private List<ProcessParameter> inputparameters;

    private List<ProcessParameter> outputparameters;

    public List<ProcessParameter> getOutputparameters() {
        return outputparameters;
    }

    public void setOutputparameters(List<ProcessParameter> outputparameters) {
        this.outputparameters = outputparameters;
    }

    public List<ProcessParameter> getInputparameters() {
        return inputparameters;
    }

    public void setInputparameters(List<ProcessParameter> inputparameters) {
        this.inputparameters = inputparameters;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getFirstTableName() {
        return firstTableName;
    }

    public void setFirstTableName(String firstTableName) {
        this.firstTableName = firstTableName;
    }
}
