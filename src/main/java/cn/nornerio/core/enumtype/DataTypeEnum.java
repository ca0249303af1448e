package cn.nornerio.core.enumtype;

/**
 * 前端查询条件的数据类型，javaType 决定条件的拼接方式
 */
public enum DataTypeEnum {

    /**
     * 日期，按 min/max 范围查询
     */
    DATE("java.util.Date"),

    /**
     * 日期时间，按 min/max 范围查询
     */
    DATETIME("java.util.Date"),

    /**
     * 字符串
     */
    STRING("String"),

    /**
     * 下拉选择，值按字符串处理
     */
    SELECT("String"),

    /**
     * 整数
     */
    INTEGER("Integer"),

    /**
     * 小数
     */
    DOUBLE("Double");

    /**
     * Java type name the query builder switches on: "java.util.Date" fully qualified, the others
     * simple names.
     */
    public final String javaType;

    DataTypeEnum(String javaType) {
        this.javaType = javaType;
    }
}
