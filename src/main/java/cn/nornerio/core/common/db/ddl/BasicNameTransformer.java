package cn.nornerio.core.common.db.ddl;

/**
 * 基本名称转换器：驼峰命名转为小写下划线命名，如 modiUserVer 转为 modi_user_ver
 */
public class BasicNameTransformer implements NameTransformer {

    /**
     * An upper-case letter starts a new word unless it follows another upper-case letter, so
     * "userID" gives "user_id" and "HTTPUrl" gives "httpurl". null stays null.
     */
    @Override
    public String transform(final String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length() + 8);
        char prev = 0;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0 && prev != '_' && !Character.isUpperCase(prev)) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
            prev = c;
        }
        return sb.toString();
    }
}
