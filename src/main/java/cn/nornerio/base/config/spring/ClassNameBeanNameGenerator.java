/*
 * Beans registered without an explicit name get their fully qualified class name instead of
 * Spring's short default, so same-named classes in different packages do not clash.
 */
package cn.nornerio.base.config.spring;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;

/**
 * 组件对象的Bean的名称设置为完全限定名
 */
public class ClassNameBeanNameGenerator extends AnnotationBeanNameGenerator {

    @Override
    protected String buildDefaultBeanName(BeanDefinition definition) {
        return definition.getBeanClassName();
    }
}
