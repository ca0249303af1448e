/*
 * Lists the DDL modes; each pairs a code string with the NameTransformer that callers get through
 * getTransformer. NONE hands names back unchanged.
 */
package cn.nornerio.core.common.db.ddl;

/**
 * Ddl 模式枚举，每种模式带有一个名称转换器
 *
 */

public enum DdlMode {
    /**
     * Each constant is built once, when the enum class initializes, so each mode keeps a single
     * transformer instance for the life of the program.
     */
    BASIC("basic", new BasicNameTransformer()),

    DDL("ddl", DdlNameTransformer.INSTANCE),

    /**
     * 代表不处理：名称保持原样
     */
    NONE("none", IdentityNameTransformer.INSTANCE);

    /**
     * 值
     */
    private final String code;

    /**
     * 转化器
     */
    private final NameTransformer transformer;

    DdlMode(String code, NameTransformer transformer) {
        this.code = code;
        this.transformer = transformer;
    }

    public String getCode() {
        return this.code;
    }

    public NameTransformer getTransformer() {
        return this.transformer;
    }

    /**
     * 恒等类名转换器
     *
     */
    private static class IdentityNameTransformer implements NameTransformer {

        /**
         * NONE holds this shared instance, which has no state, so every call through NONE returns
         * its input as is, null included.
         */
        public static final IdentityNameTransformer INSTANCE = new IdentityNameTransformer();

        /**
         * 不改变其值
         */
        @Override
        public String transform(final String name) {
            return name;
        }
    }
}
