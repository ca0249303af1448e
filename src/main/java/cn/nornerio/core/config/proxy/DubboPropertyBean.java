package cn.nornerio.core.config.proxy;

import com.alibaba.dubbo.config.spring.beans.factory.annotation.ReferenceAnnotationBeanPostProcessor;
import com.alibaba.dubbo.config.spring.beans.factory.annotation.ServiceAnnotationBeanPostProcessor;
import com.alibaba.dubbo.config.spring.util.BeanRegistrar;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 * Switches on Dubbo annotation processing for the cn.nornerio packages: classes annotated
 * com.alibaba.dubbo.config.annotation.Service are registered as beans and exported, fields and
 * setters annotated Reference receive remote proxies.
 * <p>
 * Built on Dubbo's ServiceAnnotationBeanPostProcessor (as DubboComponentScan does), not on the
 * older AnnotationBean: in Dubbo 2.6.12 AnnotationBean fails on every export (its ServiceBean gets
 * no event publisher), and it exports the class of the finished bean, which for a class in a
 * cn.nornerio.*.service package is TransactionAspect's proxy (first interface SpringProxy). Here
 * the service interface comes from the annotated class and the exported object stays the proxied
 * bean.
 */
public class DubboPropertyBean extends ServiceAnnotationBeanPostProcessor {

    /**
     * 扫描包
     */
    private static final String SCAN_PACKAGE = "cn.nornerio";

    public DubboPropertyBean() {
        super(SCAN_PACKAGE);
    }

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        BeanRegistrar.registerInfrastructureBean(registry, ReferenceAnnotationBeanPostProcessor.BEAN_NAME,
                ReferenceAnnotationBeanPostProcessor.class);
        super.postProcessBeanDefinitionRegistry(registry);
    }
}
