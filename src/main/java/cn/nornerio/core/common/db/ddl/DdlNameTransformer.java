package cn.nornerio.core.common.db.ddl;

import java.util.Locale;

/**
 * DDL 名称转换器：驼峰命名转为大写下划线命名，如 modiUserVer 转为 MODI_USER_VER
 */
public class DdlNameTransformer implements NameTransformer {

    public static final DdlNameTransformer INSTANCE = new DdlNameTransformer();

    private final BasicNameTransformer basic = new BasicNameTransformer();

    private DdlNameTransformer() {
    }

    /**
     * The snake_case form of the name, upper-cased. null stays null.
     */
    @Override
    public String transform(final String name) {
        String snake = basic.transform(name);
        return snake == null ? null : snake.toUpperCase(Locale.ROOT);
    }
}
