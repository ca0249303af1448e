package cn.nornerio.core.config.proxy;

import com.alibaba.dubbo.config.spring.AnnotationBean;

/**
 * Switches on Dubbo annotation processing for the cn.nornerio packages: beans annotated
 * com.alibaba.dubbo.config.annotation.Service are registered and exported, fields and setters
 * annotated Reference receive remote proxies.
 */
public class DubboPropertyBean extends AnnotationBean {

    private static final long serialVersionUID = 1L;

    /**
     * 扫描包
     */
    private static final String SCAN_PACKAGE = "cn.nornerio";

    public DubboPropertyBean() {
        setPackage(SCAN_PACKAGE);
    }
}
