/*
 * Signals a locked account through a BaseRunTimeException whose message code never varies.
 */
package cn.nornerio.base.config.security.exception.account;

import cn.nornerio.common.exception.BaseRunTimeException;

/**
 * 账号已锁定: the user's status is "lock".
 */
public class LockedAccountException extends BaseRunTimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 消息代码
     */
    private static final String CODE = "sys.login.account.locked";

    public LockedAccountException() {
        // No arguments or cause, so the message is just the code string.
        super(CODE);
    }
}
