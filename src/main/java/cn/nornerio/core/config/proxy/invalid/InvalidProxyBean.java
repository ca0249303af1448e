package cn.nornerio.core.config.proxy.invalid;

import com.alibaba.dubbo.config.annotation.Reference;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * Used when Dubbo is off: fills every field annotated Reference (superclass fields included)
 * with a proxy whose calls fail with InvalidProxyException, so the application starts and remote
 * calls fail cleanly.
 */
public class InvalidProxyBean implements BeanPostProcessor {

    private static final Logger logger = LogManager.getLogger();

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        ReflectionUtils.doWithFields(bean.getClass(), field -> inject(bean, beanName, field),
                field -> !Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(Reference.class));
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    private void inject(Object bean, String beanName, Field field) {
        Class<?> type = field.getType();
        // A JDK proxy can only stand in for an interface.
        if (!type.isInterface()) {
            logger.warn("@Reference field {} of bean {} is not an interface, left unset.", field.getName(), beanName);
            return;
        }
        ReflectionUtils.makeAccessible(field);
        if (ReflectionUtils.getField(field, bean) != null) {
            return;
        }
        ReflectionUtils.setField(field, bean, ProxyFactory.newProxy(new InvalidProxyHandler(), type));
        logger.debug("Injected invalid proxy for {} into {}.{}", type.getName(), beanName, field.getName());
    }
}
