package cn.nornerio.core.common.db.ddl;

/**
 * 名称转换器
 *
 */

public interface NameTransformer {

    /**
     * 转换指定名称
     *
     * @param name 待转换的名称
     * @return 转换后的名称
     */
    String transform(String name);
}
