/*
 * Turns any exception raised in web handling into a ResponseData that is always sent with HTTP
 * 200. buildResponse tries these sources in order until a message is set: the BaseRunTimeException
 * itself, through handleRunTimeRecursive, which first tries its first nested exception; then
 * fillFromCause, which maps validation, RPC, proxy and database causes; then a
 * BaseRunTimeException found deeper in the cause chain. If no message results, the request status
 * is set to 500 and a generic message resolved under sys.error is used. findCause and
 * findRunTimeException walk at most five links of a cause chain.
 */
package cn.nornerio.base.errorhandler;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.common.util.LogUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.annotation.WebAdvice;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.config.proxy.invalid.InvalidProxyException;
import cn.nornerio.core.listener.WebConfig;
import cn.nornerio.core.web.ResponseData;

import com.alibaba.dubbo.rpc.RpcException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import javax.persistence.PersistenceException;
import javax.validation.ConstraintViolationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.exception.SQLGrammarException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * @description <font color="blue">全局异常处理类</font>
 */
@WebAdvice
public class GlobalExceptionHandler {

    private static final Logger logger = LogManager.getLogger();

    /**
     * This serves both as the message code for the generic error and as the default text of a
     * lookup, so getting it back means the message source had no translation.
     */
    public static final String ERROR_MSG_KEY = "sys.error";                     // 错误字段KEY

    /**
     * Joins the parts of database error messages with a CRLF followed by an HTML line break.
     */
    public static final String LINE_BREAK = "\r\n<br/>";

    /**
     * Catches every Throwable; the HTTP status here is always OK, while buildResponse separately
     * records 200 or 500 on the RequestContext.
     */
    @ExceptionHandler(value = {Throwable.class})
    public ResponseEntity<ResponseData> handleThrowable(Throwable e) {
        ResponseData responseData = buildResponse(e);
        return new ResponseEntity<>(responseData, HttpStatus.OK);
    }

    /**
     * 根据异常原因链填充错误码与错误信息(校验、RPC、代理、数据库异常)
     */
    private static void fillFromCause(ResponseData responseData, Throwable e) {
        // A null exception returns at once and leaves responseData unchanged.
        if (e == null) {
            return;
        }
        String errMsg = null;
        String code = null;

        String errName = e.toString();
        // Cause types are checked in a fixed order and the first match wins, so a BindException
        // takes precedence over a ConstraintViolationException in the same chain.
        BindException bindException = findCause(e, 5, BindException.class);
        if (bindException != null) {
            errMsg = bindException.getFieldError().getDefaultMessage();
            code = "sys.validate.error";
        } else {
            Exception cause = findCause(e, 5, ConstraintViolationException.class);
            if (cause != null) {
                ConstraintViolationException rst =
                        (ConstraintViolationException) cause;
                // Only the first violation the set's iterator returns is reported.
                errMsg = rst.getConstraintViolations().iterator().next().getMessage();
                code = "sys.validate.error";
            } else if ((cause = findCause(e, 5, RpcException.class)) != null) {
                logger.error(errName, e);
                RpcException rst = (RpcException) cause;
                String msg = rst.getMessage();
                // For "...:interface a.B x", nameStart is idx + 11 (":interface" plus one
                // separator), the rest starts at "a.B x", idx2 is 3, and the service name is
                // "a.B".
                if (msg.startsWith("No provider available in ")) {
                    int idx = msg.indexOf(":interface");
                    int nameStart = ":interface".length() + 1 + idx; //无法找到service对应的执行类
                    // idx2 is measured within the substring that starts at nameStart, which is why
                    // msg is cut to that substring before substring(0, idx2).
                    int idx2 = msg.substring(nameStart).indexOf(" ");
                    msg = msg.substring(nameStart);
                    errMsg = "服务[" + msg.substring(0, idx2) + "]不可用";
                    code = "sys.No.provider.available";
                } else {
                    // Any other RPC failure gets a generic unavailable message without a service
                    // name.
                    errMsg = "服务不可用";
                    code = "sys.rpc.error";
                }
            }
            else if ((cause = findCause(e, 5, InvalidProxyException.class)) != null) {
                logger.error(errName, e);
                // The proxy exception's message is shown as the service name.
                String msg = cause.getMessage();
                errMsg = "服务[" + msg + "]不可用!";
                code = "sys.rpc.error";
            } else if ((cause = findCause(e, 5, PersistenceException.class)) != null) {
                logger.error(errName, e);
                PersistenceException rst = (PersistenceException) cause;
                // The search starts from the persistence exception's cause, not from the exception
                // itself.
                SQLGrammarException sge = findCause(rst.getCause(), 5, SQLGrammarException.class);
                String errMsgTemp =
                        Optional.ofNullable(sge).map(SQLGrammarException::getSQLException).map(SQLException::getMessage).orElse(null);
                if (errMsgTemp != null) {
                    errMsg = "数据库操作异常" + LINE_BREAK + errMsgTemp;
                    code = "sys.db.sql.error";
                } else {
                    // Fallback for any SQLException under the persistence exception; both its
                    // message and the persistence message are shown.
                    errMsgTemp = Optional.ofNullable(findCause(rst.getCause(), 5, SQLException.class)).map(SQLException::getMessage)
                            .orElse(null);
                    if (errMsgTemp != null) {
                        errMsg = "数据库操作异常:" + LINE_BREAK + errMsgTemp + LINE_BREAK + rst.getMessage();
                        code = "sys.db.sql.error";
                    } else {
                        errMsg = "数据库操作异常:" + LINE_BREAK + rst.getMessage();
                        code = "sys.db.sql.error";
                    }
                }
            } else if ((cause = findCause(e, 5, SQLException.class)) != null) {
                logger.error(errName, e);
                SQLException rst = (SQLException) cause;
                errMsg = "数据库操作异常 :" + LINE_BREAK + rst.getMessage();
                code = "sys.db.sql.error";
            }

        }
        // Empty values are skipped, so fields set earlier by handleRunTimeRecursive are never
        // cleared here.
        if (StringUtil.isNotEmpty(code)) {
            responseData.setCode(code);
        }
        if (StringUtil.isNotEmpty(errMsg)) {
            responseData.setMsg(errMsg);
        }
    }

    /**
     * Public form of the first step of buildResponse; it returns true only when a message was set.
     */
    public static boolean handleRunTime(ResponseData responseData, BaseRunTimeException runtime) {
        return handleRunTimeRecursive(responseData, runtime, true);
    }

    /**
     * 先尝试处理首个BaseRunTimeException,失败时使用当前异常的错误码与信息
     */
    private static boolean handleRunTimeRecursive(ResponseData rd, BaseRunTimeException runtime, boolean isHandle) {
        if (runtime == null) {
            return false;
        }
        // Only the outermost call passes true, so recursion goes one level deep. Example: for A
        // whose first nested exception is B, B is applied first; if B yields a message, A is
        // skipped; otherwise A's values are applied and may overwrite B's code.
        if (isHandle && handleRunTimeRecursive(rd, runtime.getFirstBaseRunTimeException(), false)) {
            return true;
        }
        // The isExcetion flag decides whether this exception is logged with its stack trace.
        if (runtime.isExcetion()) {
            logger.error(runtime.toString(), runtime);
        }
        String errMsg = runtime.getErrMsg();
        String code = runtime.getCode();
        String[] args = runtime.getArgs();

        if (code == null) {
            logger.error("code is null!!! errMsg:" + errMsg);
        } else {
            logger.error("code:" + code + (args == null ? "" : " ,args:" + Arrays.asList(args)) + " ,errMsg:" + errMsg);
            String newErrMsg = WebConfig.getMessageSource().getMessage(code, args, ERROR_MSG_KEY, Locale.CHINA);
            // A result equal to ERROR_MSG_KEY is the lookup default, meaning no message is defined
            // for the code, so the exception's own errMsg is kept.
            if (StringUtil.isNotEmpty(newErrMsg) && !ERROR_MSG_KEY.equals(newErrMsg)) {
                errMsg = newErrMsg;
            }
        }
        if (StringUtil.isNotEmpty(code)) {
            rd.setCode(code);
        }
        // Code and args are copied even when no message follows, so a false return can still leave
        // them set.
        if (args != null) {
            rd.setArgs(args);
        }
        if (StringUtil.isNotEmpty(errMsg)) {
            rd.setMsg(errMsg);
            return true;
        }
        return false;
    }

    public static ResponseData buildResponse(Throwable e) {
        String errName = e.toString();
        // ResourceUtils.isLogError chooses between logging the full stack trace and logging only
        // toString.
        if (ResourceUtils.isLogError()) {
            logger.error(errName, e);
        } else {
            logger.error(errName);
        }
        ResponseData responseData = new ResponseData(false);
        // A failure anywhere in the mapping below is logged and ends up in the generic 500 branch.
        try {
            if (e instanceof BaseRunTimeException) {
                BaseRunTimeException runtime = (BaseRunTimeException) e;
                handleRunTimeRecursive(responseData,runtime, true);
            }

            // Each later stage runs only while the message is still empty.
            if (StringUtil.isEmpty(responseData.getMsg())) {
                fillFromCause(responseData, e);
                if (StringUtil.isEmpty(responseData.getMsg())) {
                    // The search starts at e.getCause(), so e, which was already handled if it is
                    // a BaseRunTimeException, is skipped.
                    BaseRunTimeException nested = findRunTimeException(e.getCause(), 5);
                    if (nested != null) {
                        handleRunTimeRecursive(responseData, nested, true);
                        if (StringUtil.isEmpty(responseData.getMsg())) {
                            // A second search beneath the nested exception; a null result makes
                            // handleRunTimeRecursive return false.
                            nested = findRunTimeException(nested.getCause(), 5);
                            handleRunTimeRecursive(responseData, nested, true);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            logger.error(errName, e);
            logger.error(ex.getMessage(), ex);
        }
        try {
            if (StringUtil.isEmpty(responseData.getMsg())) {
                RequestContext.getCurrent().setStatus(500);
                String errMsg = WebConfig.getMessageSource().getMessage(ERROR_MSG_KEY, null, ERROR_MSG_KEY, Locale.CHINA);

                responseData.setMsg(errMsg);
                // The short trace is toString; the full trace below replaces it when enabled.
                responseData.setStackTrace(errName);
                logger.error(errName, e);
            } else {
                RequestContext.getCurrent().setStatus(200);
            }
            String errorStackTrace = ResourceUtils.getProperty("sys.errorStackTrace.enable");
            // parseBoolean is false for a missing property or any value other than "true" in any
            // case.
            if (Boolean.parseBoolean(errorStackTrace)) {
                responseData.setStackTrace(LogUtil.getStackTrace(e));
            }
        } catch (Throwable ex) {
            logger.error(ex.getMessage(), ex);
        }
        logger.error(responseData.getCode() + "," + responseData.getMsg());
        // obj is set to ERROR_MSG_KEY on every error response.
        responseData.setObj(ERROR_MSG_KEY);
        return responseData;
    }

    private static BaseRunTimeException findRunTimeException(Throwable e, int deep) {
        // Depths above five are capped at five; zero or negative depth returns null without any
        // check.
        if (deep >= 5) {
            deep = 5;
        }
        Throwable current = e;
        while (current != null && deep > 0) {
            if (current instanceof BaseRunTimeException) {
                return (BaseRunTimeException) current;
            }
            current = current.getCause();
            deep--;
        }
        return null;
    }

    private static <T extends Throwable> T findCause(Throwable e, int deep, Class<T> causeClass) {
        if (deep >= 5) {
            deep = 5;
        }
        Throwable current = e;
        // The exception itself counts as the first link. Example: with deep 5 and chain A→B→C, A,
        // B and C are all checked.
        while (current != null && deep > 0) {
            Class<?> clz = current.getClass();
            // isAssignableFrom also matches subclasses of causeClass.
            if (causeClass.isAssignableFrom(clz)) {
                // The isAssignableFrom check above guarantees this unchecked cast matches T.
                return (T) current;
            }
            current = current.getCause();
            deep--;
        }

        return null;
    }


}
