package cn.nornerio.core.common.db.helper.storedprocedure;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.persistence.TemporalType;

/**
 * Fluent builder for one stored procedure call. Every setter returns the same helper so calls can
 * be chained before execute().
 */
@KeepPublic
public interface StoredProcedureHelper {

    /**
     * Required: the table name selects which EntityManager runs the procedure.
     */
    StoredProcedureHelper setFirstTableNameInProcedure(String tableName);

    StoredProcedureHelper setProcedureName(String procedureName);

    /**
     * 设置存储过程输入参数
     *
     * @param name  注册参数名
     * @param value 参数
     * @param type  注册参数类型
     */
    StoredProcedureHelper setInputParameter(String name, Object value, Class type);

    /**
     * 设置存储过程输入参数
     * value.Class
     *
     * @param name  注册参数名
     * @param value 参数
     */
    StoredProcedureHelper setInputParameter(String name, Object value);

    /**
     * 设置存储过程输入参数
     *
     * @param name         注册参数名
     * @param value        时间
     * @param temporalType 时间格式
     */
    StoredProcedureHelper setInputParameter(String name, Calendar value, TemporalType temporalType);

    /**
     * 设置存储过程输入参数
     *
     * @param name         注册参数名
     * @param value        时间
     * @param temporalType 时间格式
     */
    StoredProcedureHelper setInputParameter(String name, Date value, TemporalType temporalType);

    /**
     * 设置存储过程输出参数
     *
     * @param name 参数名
     * @param type 参数类型
     */
    StoredProcedureHelper setOutputParameter(String name, Class type);

    /**
     * 设置存储过程输出参数 REF_CURSOR
     * Map type
     *
     * @param name 参数名
     */
    StoredProcedureHelper setOutputCursorParameter(String name);

    /**
     * 执行存储过程
     */
    StoredProcedureResultHelper execute();

    /**
     * Runs the procedure described by the DTO. Input values are taken from the map by parameter
     * name, and the declared output parameters are returned as a name-to-value map.
     */
    Map resolveProcessDto(Map inputParameter,ProcessDto inputProcessDto);
}
