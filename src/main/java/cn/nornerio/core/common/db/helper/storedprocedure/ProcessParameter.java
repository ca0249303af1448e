package cn.nornerio.core.common.db.helper.storedprocedure;

import cn.nornerio.core.dto.BaseDto;

/**
 * 存储过程的一个参数：名称和 Java 类型
 */
public class ProcessParameter extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * 参数名，也是输入值 map 和返回结果 map 中的 key
     */
    private String name;

    /**
     * 参数的 Java 类型，如 java.lang.String
     */
    private Class<?> type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }
}
