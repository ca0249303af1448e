package cn.nornerio.base.config.security.exception.credentials;

import cn.nornerio.common.exception.BaseRunTimeException;

/**
 * 密码错误: the password does not match the account.
 */
public class IncorrectPasswordException extends BaseRunTimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 消息代码
     */
    private static final String CODE = "sys.login.password.incorrect";

    public IncorrectPasswordException() {
        super(CODE);
    }
}
