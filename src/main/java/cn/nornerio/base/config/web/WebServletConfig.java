package cn.nornerio.base.config.web;

import cn.nornerio.base.config.filter.AuthFilter;
import cn.nornerio.base.config.filter.LogoutFilter2;
import cn.nornerio.base.config.filter.StaffHeaderLoginFilter;
import cn.nornerio.base.config.filter.TraceIdFilter;
import cn.nornerio.base.config.filter.EnameHeaderLoginFilter;
import cn.nornerio.base.config.filter.WebLogFilter;
import cn.nornerio.base.config.listener.ServerStartupListener;
import cn.nornerio.base.config.listener.SessionListener;
import cn.nornerio.common.annotation.KeepName;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.annotation.WebConfiguration;
import cn.nornerio.core.common.ResourceUtils;

import com.alibaba.druid.support.http.StatViewServlet;
import com.alibaba.druid.support.http.WebStatFilter;

import javax.servlet.MultipartConfigElement;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.DispatcherServlet;

@WebConfiguration
public class WebServletConfig {

    /**
     * 服务启动监听器（注册）
     */
    @Bean
    @KeepName
    public ServletListenerRegistrationBean ServletListener() {
        ServletListenerRegistrationBean srb = new ServletListenerRegistrationBean();
        srb.setListener(new ServerStartupListener());
        return srb;
    }

    /**
     * session监听器（注册）
     */
    @Bean
    @KeepName
    public ServletListenerRegistrationBean SessionListener() {
        ServletListenerRegistrationBean srb = new ServletListenerRegistrationBean();
        srb.setListener(new SessionListener());
        return srb;
    }

    /**
     * 替代web.xml中servlet的定义
     */
    @Bean
    @KeepName
    public ServletRegistrationBean servletRegistrationBean(DispatcherServlet dispatcherServlet) {
        ServletRegistrationBean registration = new ServletRegistrationBean();
        registration.setServlet(dispatcherServlet);

        // The arguments are location, max file size, max request size and file-size threshold:
        // both size limits are 512971520 bytes, parts over 1512000 bytes are written to disk
        // rather than held in memory, and a null location uses the container default.
        MultipartConfigElement multipartConfig =
                new MultipartConfigElement(null, 512971520L, 512971520L, 1512000);

        registration.setMultipartConfig(multipartConfig);
        // Only paths under /api go to Spring MVC, so /api/core/common!getT reaches the handler
        // path /core/common!getT.
        registration.addUrlMappings("/api/*");
        return registration;
    }

    /**
     * druid监控
     */
    @Bean
    @KeepName
    public ServletRegistrationBean druidStatViewServlet() {
        ServletRegistrationBean servletRegistrationBean = new ServletRegistrationBean();
        servletRegistrationBean.addUrlMappings("/druid/*");
        servletRegistrationBean.setServlet(new StatViewServlet());
        // resetEnable lets the monitor console reset its collected statistics.
        servletRegistrationBean.addInitParameter("resetEnable", "true");
        //登录查看信息的账号密码.
        String druidUser = ResourceUtils.getProperty("nornerio.druid.user");
        String druidPassword = ResourceUtils.getProperty("nornerio.druid.password");

        // Without a configured login the monitor is not served.
        servletRegistrationBean.setEnabled(StringUtil.isNotEmpty(druidUser) && StringUtil.isNotEmpty(druidPassword));
        servletRegistrationBean.addInitParameter("loginUsername", druidUser);
        servletRegistrationBean.addInitParameter("loginPassword", druidPassword);
        servletRegistrationBean.addInitParameter("exclusions", "*.js,*.gif,*.jpg,*.png,*.css,*.ico,/druid/*");
        return servletRegistrationBean;
    }

    @Bean
    @KeepName
    public FilterRegistrationBean druidWebStatFilter() {
        FilterRegistrationBean filterRegistrationBean = new FilterRegistrationBean();
        filterRegistrationBean.setFilter(new WebStatFilter());
        // No order is set, so this filter keeps the registration bean's default position relative
        // to the ordered filters below.
        filterRegistrationBean.addUrlPatterns("/*");
        // Static files and the monitor's own pages are left out of the request statistics.
        filterRegistrationBean.addInitParameter("exclusions","*.js,*.gif,*.jpg,*.png,*.css,*.ico,/druid/*");
        return filterRegistrationBean;
    }


    /**
     * 全局过滤器
     */
    @Bean
    @KeepName
    public FilterRegistrationBean LoggingFilter() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new TraceIdFilter());
        registration.addUrlPatterns("/*");
        // Order 11 is the lowest here, so the trace id filter runs before the other ordered
        // filters and covers paths outside /api as well.
        registration.setOrder(11);

        return registration;
    }

    /**
     * rest api过滤器
     */
    @Bean
    @KeepName
    public FilterRegistrationBean WebLogFilter() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new WebLogFilter());
        registration.addUrlPatterns("/api/*");
        // Order 12 places the web log filter after the trace id filter and before login handling.
        registration.setOrder(12);

        return registration;
    }

    /**
     * 腾讯登录过滤器
     */
    @Bean
    @KeepName
    public FilterRegistrationBean TencentLoginFilter(){
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new StaffHeaderLoginFilter());
        registration.addUrlPatterns("/api/*");
        // Both header login filters use order 13, so the order value alone does not decide which
        // of them runs first.
        registration.setOrder(13);

        return registration;
    }


    /**
     * WB登录过滤器
     */
    @Bean
    @KeepName
    public FilterRegistrationBean WBLoginFilter() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new EnameHeaderLoginFilter());
        registration.addUrlPatterns("/api/*");
        registration.setOrder(13);

        return registration;
    }

    /**
     * 认证拦截
     */
    @Bean
    @KeepName
    public FilterRegistrationBean AuthFilter() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new AuthFilter());
        registration.addUrlPatterns("/api/*");
        // Order 14 runs authentication after both header login filters have had the request.
        registration.setOrder(14);
        return registration;
    }

    /**
     * 强制登出过滤器
     */
    @Bean
    @KeepName
    public FilterRegistrationBean ForceLogoutFilter() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new LogoutFilter2());
        registration.addUrlPatterns("/api/*");
        // Order 16 runs forced logout last among the /api filters; no registration here uses 15.
        registration.setOrder(16);
        return registration;
    }


}
