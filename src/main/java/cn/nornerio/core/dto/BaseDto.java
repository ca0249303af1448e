package cn.nornerio.core.dto;

import java.io.Serializable;

/**
 * 数据传输对象基类
 * <p>
 * Subclasses registered in BeanConverterRegistry are built from request maps, so each needs a
 * public no-arg constructor.
 * </p>
 */
public class BaseDto implements Serializable {

    private static final long serialVersionUID = 1L;

    public BaseDto() {
    }
}
