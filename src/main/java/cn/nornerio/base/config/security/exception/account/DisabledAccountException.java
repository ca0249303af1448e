/*
 * Thrown as an unchecked exception with a fixed message code and no arguments or cause.
 */
package cn.nornerio.base.config.security.exception.account;

import cn.nornerio.common.exception.BaseRunTimeException;

/**
 * 账号已禁用: the user's status is "disable".
 */
public class DisabledAccountException extends BaseRunTimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 消息代码
     */
    private static final String CODE = "sys.login.account.disabled";

    public DisabledAccountException() {
        // Without arguments or cause, getMessage() and getErrMsg() both give the bare code.
        super(CODE);
    }
}
