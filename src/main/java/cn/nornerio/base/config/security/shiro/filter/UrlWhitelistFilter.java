/*
 * Decides whether a request may proceed and renders the not-allowed response when it may not. A
 * path passes in debug mode, when it equals an exact entry, or when it starts with a prefix entry.
 * Any other path must carry base parameters with a reserved r value whose session timestamp is
 * still fresh, and a reserved m value equal to the MD5 digest of flyContent followed by r.
 */
package cn.nornerio.base.config.security.shiro.filter;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.common.util.encrypt.DigestUtil;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.web.WebUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections4.MapUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.shiro.web.filter.AccessControlFilter;

/**
 * 忽略校验URL过滤器。
 */
public class UrlWhitelistFilter extends AccessControlFilter {

    private Logger logger = LogManager.getLogger();


    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {

        HttpServletRequest req = (HttpServletRequest) request;
        String reqUrl = getPathWithinApplication(req);
        logger.debug("request url is ：" + reqUrl);

        if (!isWhitelisted(reqUrl)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        WebUtils.renderNotAllow();
        return false;
    }

    //用于忽略url进行拦截的集合
    private static Set<String> exactWhitelist = new HashSet<>();

    //用于忽略url进行拦截的集合（前缀）
    private static Set<String> prefixWhitelist = new HashSet<>();

    static {
        exactWhitelist.add("/api/core/common!getT");

        exactWhitelist.add("/api/web/attachment!getImageByUrl"); // 获取图片

        // Prefix entries match any path that begins with them; an entry with no trailing slash,
        // like the chat one, also covers longer paths that share its text.
        prefixWhitelist.add("/api/activiti/");

        prefixWhitelist.add("/api/im/chat!getLoginToken"); // 获取im的登录token
    }


    private boolean isWhitelisted(String reqUrl) {

        if (ResourceUtils.isDebug()) {
            return true;
        }

        // 严格匹配的内置请求绕过校验
        if (exactWhitelist.contains(reqUrl)) {
            return true;
        }

        // 前缀匹配的内置请求绕过校验
        for (String allowPrefix : prefixWhitelist) {
            if (reqUrl.startsWith(allowPrefix)) {
                return true;
            }
        }

        // 校验外部请求合法性
        Map<String, Object> flyBaseParams = RequestContext.getCurrent().getFlyBaseParams();

        if (MapUtils.isEmpty(flyBaseParams)) {
            // 未携带特殊标记的请求
            return false;
        }

        String r = MapUtils.getString(flyBaseParams, WebUtils.ReservedParams.RESERVED_PARAM_R);

        if (r == null) {
            return false;
        }

        // 根据参数r获取session中记录的时间
        HttpServletRequest req = WebUtils.getRequest();
        // getSession() creates a session when none exists; a new session holds no timestamp, so
        // such a request is denied below.
        HttpSession session = req.getSession();
        Long time = (Long) session.getAttribute(WebUtils.ReservedParams.TOKEN_PARAM_PREFIX + r);

        if (time == null) {
            return false;
        }

        long now = System.currentTimeMillis();

        // 限制摘要有效期最大为120秒
        if (now - time >= WebUtils.TOKEN_TIME_EXPIRE_MILLIS) {
            return false;
        }

        // 计算摘要
        String digest = DigestUtil.md5().digest(MapUtils.getString(flyBaseParams, "flyContent") + r);

        String m = MapUtils.getString(flyBaseParams, WebUtils.ReservedParams.RESERVED_PARAM_M);

        // A missing m makes equals return false, so the request is denied.
        return digest.equals(m);
    }

}
