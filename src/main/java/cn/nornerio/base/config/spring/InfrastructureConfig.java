/*
 * Declares shared infrastructure beans: a JSON ObjectMapper, a UTF-8 message source, a validator
 * and method-validation post processor, and a 20-thread task scheduler. The validator draws its
 * messages from messageSource(), and the post processor validates with
 * localValidatorFactoryBean(), so validation messages come from the bundles that the message
 * source resolves. Scheduled-task failures and rejections go to a separate scheduling logger.
 */
package cn.nornerio.base.config.spring;

import cn.nornerio.common.annotation.KeepName;
import cn.nornerio.core.annotation.WebConfigAlias;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

@WebConfigAlias
public class InfrastructureConfig {

    private static final Logger logger = LogManager.getLogger();
    /**
     * The name is the class logger's name plus .[scheduling], so scheduler errors can be routed or
     * filtered apart from other output.
     */
    private static final Logger schedulingLogger = LogManager.getLogger(logger.getName() + ".[scheduling]");

    @Bean
    @KeepName
    public ObjectMapper objectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        // Registers whichever Jackson modules can be discovered on the classpath.
        objectMapper.findAndRegisterModules();
        objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        objectMapper.configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, false);
        // Dates are written as text in this pattern rather than as epoch numbers.
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        return objectMapper;
    }

    @Bean
    @KeepName
    public MessageSource messageSource() {
        ResourceBundleMessageSource resourceBundleMessageSource = new ResourceBundleMessageSource();
        resourceBundleMessageSource.setCacheSeconds(-1); // 永久缓存
        resourceBundleMessageSource.setDefaultEncoding(StandardCharsets.UTF_8.name());
        return resourceBundleMessageSource;
    }

    @Bean
    @KeepName
    public LocalValidatorFactoryBean localValidatorFactoryBean() {
        LocalValidatorFactoryBean localValidatorFactoryBean = new LocalValidatorFactoryBean();
        localValidatorFactoryBean.setValidationMessageSource(messageSource());
        return localValidatorFactoryBean;
    }

    @Bean
    @KeepName
    public MethodValidationPostProcessor methodValidationPostProcessor() {
        MethodValidationPostProcessor methodValidationPostProcessor = new MethodValidationPostProcessor();
        methodValidationPostProcessor.setValidator(localValidatorFactoryBean());
        return methodValidationPostProcessor;
    }

    @Bean
    @KeepName
    public ThreadPoolTaskScheduler taskScheduler() {
        // The pool has a fixed size of 20, and its threads are named with the task- prefix.
        int poolSize = 20;
        logger.debug("Setting up thread pool task scheduler with {} threads.", poolSize);
        ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
        taskScheduler.setPoolSize(poolSize);
        taskScheduler.setThreadNamePrefix("task-");
        // At shutdown the scheduler waits up to 60 seconds for running tasks to finish.
        taskScheduler.setAwaitTerminationSeconds(60);
        taskScheduler.setWaitForTasksToCompleteOnShutdown(true);
        // Exceptions thrown by scheduled tasks are logged here and not rethrown.
        taskScheduler.setErrorHandler(throwable -> schedulingLogger.error("Unknown error occurred while executing task.", throwable));
        // A rejected task is only logged; it is neither run nor retried.
        taskScheduler.setRejectedExecutionHandler((runnable, executor) ->
                                                          schedulingLogger.error("Execution of task {} was rejected for unknown reasons.", runnable));
        return taskScheduler;
    }


}
