/*
 * Holds Shiro filter-name constants; the private constructor blocks instantiation.
 */
package cn.nornerio.base.config.security.shiro.config;

/**
 * Shiro配置常量
 */
public class ShiroConfig {

    /**
     * 匿名访问过滤器名, Shiro's DefaultFilter.anon
     */
    public static final String anonFilterName = "anon";

    private ShiroConfig() {
    }
}
