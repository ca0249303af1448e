/*
 * Puts service calls inside a transaction and records each call's timing in the current
 * TraceContext. On entry the advice notes the start time and the trace call count. When no single
 * bean is bound yet, it fetches the TransactionTemplate bean and runs the call in its callback.
 * That callback binds the holder before the call, then closes entity managers and removes the
 * binding, so the bound state lasts only for the outer call. Both paths end by passing the start
 * time and entry count to logExecutionTime.
 */
package cn.nornerio.core.config.db;

import cn.nornerio.base.context.TraceContext;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.core.common.SpringContext;
import cn.nornerio.core.repository.BaseRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Wraps every method in a cn.nornerio.*.service package. Only the outermost service call opens a
 * TransactionTemplate transaction. Once it has bound the single bean, nested service calls take
 * the first branch and just proceed inside it.
 */
@Component
@Aspect
public class TransactionAspect {
    /**
     * 日志
     */
    private final Logger logger = LogManager.getLogger();
    private Map<BaseRepository, TransactionTemplate> transactionTemplates = new ConcurrentHashMap<BaseRepository, TransactionTemplate>();

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Around("(execution(* cn.nornerio.*.service.*.*(..)))")
    public Object aroundServiceCall(final ProceedingJoinPoint pjp) throws Throwable {
    		//记录开始时间
        final long startTime = System.currentTimeMillis();
        //获取跟踪上下文
        final TraceContext context = TraceContext.getCurrent();
        //获取方法调用的次数
        final int entryCount = context.getCallCount();
        
        Object result = null;
        //单个的beanname
        if (EntityManagerHolder.isSingleBeanBound()) {
        		try {
        			//调用pjp的proceed方法,才会真正调用业务方法
        			result = pjp.proceed();
        		}
        		finally {
        			// This is in finally so timing is recorded even when the service method
        			// throws.
        			logExecutionTime(pjp, startTime, entryCount);
        		}
        }
        else {
        		//获取transactionTemplate
        		Map transactionTemplateMap = SpringContext.getBeansOfType(TransactionTemplate.class);
        		// Exactly one TransactionTemplate bean must exist; any other count is reported
        		// through ExceptionUtil with the sys.datasource.multi.error key.
        		if(transactionTemplateMap.size() != 1){
        			ExceptionUtil.throwBaseRunTimeException("sys.datasource.multi.error");
        		}
        		TransactionTemplate transactionTemplate = null;
	    		   // With a single entry, the loop just picks that one template out of the map
	    		   // values.
	    		   for (Object tTemplate : transactionTemplateMap.values()) { 
	    		   	transactionTemplate = (TransactionTemplate)tTemplate;
	    		   }
	    		   
	            logger.debug("Executing @Around joinpoint in a TransactionTemplate");
	            logger.debug("aaa Executing @Around joinpoint in a TransactionTemplate");
	            result = transactionTemplate.execute(new TransactionCallback() {
	                @Override
	                public Object doInTransaction(final TransactionStatus ts) {
	                		logger.debug("Joining EntityManager with outer transaction");
	                    Object entry = null;
	                    try {
	                        // Binding first means service calls made inside pjp.proceed() see
	                        // isSingleBeanBound() as true and join this transaction instead of
	                        // opening another.
	                        EntityManagerHolder.bindSingleBean();
	                        return pjp.proceed();
	                    }
	                    catch (final Throwable e) {
	                        // doInTransaction cannot declare checked exceptions, so any Throwable
	                        // from the service goes through ExceptionUtil.rethrow to leave the
	                        // callback.
	                        ExceptionUtil.rethrow(e);
	                    }
	                    finally {
	                        // Each cleanup step has its own try. A failure while closing entity
	                        // managers still lets the unbind and the timing record run, and such
	                        // errors are only logged rather than replacing the service's own
	                        // exception.
	                        try {
	                            EntityManagerHolder.closeEntityManagers();
	                        }
	                        catch (final Exception ex) {
	                        	logger.error(ex);
	                        }
	                        
	                        try {
	                            EntityManagerHolder.unbindSingleBean();
	                        }
	                        catch (final Exception ex) {
	                        	logger.error(ex);
	                        }
	                        logExecutionTime(pjp, startTime, entryCount);
	                    }
	                    // Reached only if the catch branch returns normally; the callback then
	                    // yields null.
	                    return entry;
	                }
	            });
	            logger.debug("Finished TransactionTemplate");
        }
        return result;
    }

    /**
     * 统计方法执行的花费时间
     *
     * @param pjp
     * @param startTime
     * @param entryCount
     */
    private void logExecutionTime(final ProceedingJoinPoint pjp, final long startTime, final int entryCount) {
        try {
            final long endTime = System.currentTimeMillis();
            final TraceContext context = TraceContext.getCurrent();
            final int newEntryCount = context.getCallCount();
            // Records the name as SimpleClassName.method, the elapsed milliseconds, and how much
            // the trace call count grew during this call; for example, a count of 3 on entry and 7
            // now gives 4.
            context.record(pjp.getTarget().getClass().getSimpleName() + "." + pjp.getSignature().getName(), endTime - startTime, newEntryCount - entryCount);

        } catch (final Exception ex) {
        	// Errors are logged and swallowed because this runs in finally blocks, where a throw
        	// would hide the service call's outcome.
        	logger.error(ex.getMessage(),ex);
        }
    }

}
