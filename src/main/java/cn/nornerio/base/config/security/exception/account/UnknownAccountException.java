/*
 * Signals an unknown account with a fixed message code; callers add neither arguments nor a cause.
 */
package cn.nornerio.base.config.security.exception.account;

import cn.nornerio.common.exception.BaseRunTimeException;

/**
 * 账号不存在: no user has the given account.
 */
public class UnknownAccountException extends BaseRunTimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 消息代码
     */
    private static final String CODE = "sys.login.account.unknown";

    public UnknownAccountException() {
        // The code alone becomes getMessage(), since no arguments are appended.
        super(CODE);
    }
}
