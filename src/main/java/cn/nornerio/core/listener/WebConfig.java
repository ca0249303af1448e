/*
 * Builds process-wide web settings, which it holds in static fields. init goes through every
 * DynaConfigListener bean: it turns each listener's exempt paths into full /api/<bizType>/ or
 * root-relative entries plus wildcard prefixes, and collects its DTO classes. It then parses the
 * resource auth string into a path map and a prefix map, adds the i18n bundles to the message
 * source, and registers a Map-to-bean converter for each collected class. Afterwards
 * isAuthRequired checks the exempt sets, first by exact match and then by prefix. getMessage reads
 * from the same message source bean that init filled.
 */
package cn.nornerio.core.listener;

import cn.nornerio.base.config.security.pac4j.support.SecurityConfigHolder;
import cn.nornerio.base.config.security.filter.CentralLogoutFilter;
import cn.nornerio.base.config.security.filter.ClientSecurityFilter;
import cn.nornerio.base.config.security.shiro.config.ShiroConfig;
import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.util.BeanUtil;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.common.SpringContext;
import cn.nornerio.core.dto.BaseDto;
import cn.nornerio.core.web.WebUtils;

import io.buji.pac4j.filter.CallbackFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.shiro.web.filter.mgt.FilterChainManager;
import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.pac4j.cas.client.CasClient;
import org.pac4j.core.authorization.authorizer.Authorizer;
import org.pac4j.core.config.Config;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Component;

/**
 * All fields and methods are static, so the Spring component instance itself holds no state.
 */
@Component
@KeepPublic
public class WebConfig {
	
	/**
	 * 无需身份认证的action路径，保存在内存中
	 */
	private static HashSet<String> noAuthPaths = new HashSet<>();

	/**
	 * 无需身份认证的action路径前缀，保存在内存中
	 */
	private static HashSet<String> noAuthPathPrefixes = new HashSet<>();
	// 保存由应用功能树配置的权限校验的路径，key:资源路径 value:资源代码
	public static Map<String, String> resourceFilterPath = new HashMap<String, String>();
	// 保存由应用功能树配置的权限校验的路径前缀，key:资源路径 value:资源代码
	public static Map<String, String> resourceFilterPathPrefix = new HashMap<String, String>();
	/**
	 * Every biz type resolved from a listener's package; getAllBizType returns this same live set,
	 * not a copy.
	 */
	private static HashSet<String> allBizTypes = new HashSet<>();
	private static final Logger logger = LogManager.getLogger();

	/**
	 * 初始化全局配置
	 */
	public static void init()
	{
		// 注册类型转换器
		List<Class<? extends BaseDto>> converterClazzs = new ArrayList<Class<? extends BaseDto>>();
		// 获取noauth-path
		registerDynaConfigs(noAuthPaths, allBizTypes, converterClazzs);
		// 初始化应用功能树配置的路径
		loadResourceFilterPaths();
		// 多语言配置初始化
		initMessageSource();
		// Runs last, after every listener has appended its DTO classes to converterClazzs in
		// registerDynaConfigs.
		registerConverters(converterClazzs);
	}

	/**
	 * 加载各个功能的过滤路径
	 */
	private static void loadResourceFilterPaths()
	{
		String resourceAuth = ResourceUtils.getResourceAuth();
		if (StringUtil.isNotBlank(resourceAuth)) {
			String[] resourceItems = resourceAuth.split(";");
			for (String item : resourceItems) {
				String[] codePath = item.split("=");
				String code = codePath[0].trim();
				String path = codePath[1].trim();
				resourceFilterPath.put(code, path);
				addResourcePathPrefix(code, path);
			}
		}
		logger.info(new StringBuilder("resourceFilterPath:").append(resourceFilterPath).toString());
		logger.info(new StringBuilder("resourceFilterPathPrefix:").append(resourceFilterPathPrefix).toString());
	}

	private static void addResourcePathPrefix(String key, String path)
	{
		String prefix = null;
		if (key.endsWith("/**")) {
			prefix = key.substring(0, key.length() - 3);
		} else if (key.endsWith("/*")) {
			prefix = key.substring(0, key.length() - 2);
		} else if (key.endsWith("**")) {
			prefix = key.substring(0, key.length() - 2);
		} else if (key.endsWith("*")) {
			prefix = key.substring(0, key.length() - 1);
		}
		if (prefix != null) {
			resourceFilterPathPrefix.put(prefix, path);
		}
	}

	/**
	 * 注册各个动态配置
	 * 
	 * @param noAuthPath    存放不需要认证的path
	 * @param bizTypes      业务模块
	 * @param converterCls  类型转换器
	 */
	private static void registerDynaConfigs(HashSet<String> noAuthPath, HashSet<String> bizTypes,
			List<Class<? extends BaseDto>> converterCls)
	{
		// Each DynaConfigListener bean in the Spring context contributes exempt paths and
		// converter classes.
		Map<String, DynaConfigListener> listenerMap = SpringContext.getBeansOfType(DynaConfigListener.class);
		listenerMap.forEach((beanName, listener) -> {
			String packName = listener.getClass().getPackage().getName();
			// A listener whose package yields no biz type adds no paths or biz type, but its
			// converters are still collected below.
			Optional<String> bizTypeOptional = WebUtils.getPackageBizType(packName);
			bizTypeOptional.ifPresent((bizType) -> {
				bizTypes.add(bizType);
				Set<String> paths = listener.getNoAuthFilterPath();
				if (paths != null) {
					for (String path : paths) {
						if (!StringUtil.isBlank(path)) {
							// A path containing "!" is an action under /api/<bizType>. With biz
							// type collect, "book!add" and "/book!add" both give
							// "/api/collect/book!add".
							if (path.contains("!")) {
								String fullPath = null;
								if (path.startsWith("/")) {
									fullPath = new StringBuilder("/api/").append(bizType).append(path).toString();
								} else {
									fullPath = new StringBuilder("/api/").append(bizType).append("/").append(path)
											.toString();
								}
								noAuthPath.add(fullPath);
								addNoAuthPathPrefix(fullPath);
							}
							// This check is separate from the "!" one. "#health" and "#/health"
							// both give "/health", and "#x!y" matches both branches, adding
							// "/api/<bizType>/#x!y" and "/x!y". A path with neither "!" nor a
							// leading "#" is ignored.
							if (path.startsWith("#")) {
								String fullPath = path.substring(1);
								if (!fullPath.startsWith("/")) {
									fullPath = new StringBuilder("/").append(fullPath).toString();
								}
								noAuthPath.add(fullPath);
								addNoAuthPathPrefix(fullPath);
							}
						}
					}
					logger.info(new StringBuilder("noAuthFilterPath:").append(noAuthPath).toString());
					logger.info(new StringBuilder("noAuthFilterPathPrefix:").append(noAuthPathPrefixes).toString());
				}
			});
			// 注册类型转换器
			BeanConverterRegistry registry = new BeanConverterRegistry();
			// Each listener fills its own fresh registry; its classes are appended to the shared
			// list, and duplicates across listeners are kept.
			listener.registerBeanConverter(registry);
			converterCls.addAll(registry.getBeanRegistryList());
		});
		logger.debug(noAuthPath);
		logger.debug(bizTypes);
	}

	private static void addNoAuthPathPrefix(String path)
	{
		// Follows the same ending order as addResourcePathPrefix. For example,
		// "/api/collect/book!*" yields the prefix "/api/collect/book!", which exempts every action
		// of book.
		if (path.endsWith("/**")) {
			noAuthPathPrefixes.add(path.substring(0, path.length() - 3));
		} else if (path.endsWith("/*")) {
			noAuthPathPrefixes.add(path.substring(0, path.length() - 2));
		} else if (path.endsWith("**")) {
			noAuthPathPrefixes.add(path.substring(0, path.length() - 2));
		} else if (path.endsWith("*")) {
			noAuthPathPrefixes.add(path.substring(0, path.length() - 1));
		}
	}

	/**
	 * 初始化国际语言配置
	 */
	private static void initMessageSource()
	{
		List<String> basenameList = new ArrayList<String>();
		List<String> locales = ResourceUtils.listClasspathFileNames("config/i18n/*.properties", true);
		for (int i = 0; i < locales.size(); i++) {
			String file = locales.get(i);
			// Only files ending in _zh_CN.properties define a basename, and each listed name is
			// used as a bare file name. "msg_zh_CN.properties" gives "config.i18n.msg", through
			// which ResourceBundle also finds the other locale files of that base. A base with no
			// zh_CN file is not added.
			if (file.endsWith("_zh_CN.properties")) {
				basenameList
						.add(new StringBuilder("config.i18n.").append(file.substring(0, file.lastIndexOf("_zh_CN.properties"))).toString());
			}
		}
		logger.info(basenameList);
		ResourceBundleMessageSource source = getMessageSource();
		source.addBasenames(basenameList.toArray(new String[basenameList.size()]));
		logger.info(new StringBuilder("MessageSource00-->").append(source).toString());
	}

	/**
	 * 配置后台访问路径
	 * 
	 * @param noAuthPath
	 */
	@SuppressWarnings("unused")
	private static void configureShiroFilterChain(HashSet<String> noAuthPath)
	{
		// Looks up the Shiro filter bean by name and extends its chains through the resolver's
		// FilterChainManager.
		AbstractShiroFilter shiroFilter = SpringContext.getBean("ShiroFilterFactory", AbstractShiroFilter.class);
		PathMatchingFilterChainResolver resolver = (PathMatchingFilterChainResolver) shiroFilter
				.getFilterChainResolver();
		FilterChainManager fm = resolver.getFilterChainManager();
		// shiro配置anno
		for (String path : noAuthPath) {
			if (path.contains("*")) {
				logger.warn(new StringBuilder("noAuthFilterPath-->").append(path).toString());
			}
			fm.addToChain(path, ShiroConfig.anonFilterName);
		}
		// addToChain refers to filters by name, so the pac4j filters are registered before the
		// login chains use them.
		addPac4jFilters(fm);
		// 登录
		fm.addToChain("/api/core/auth!thirdPartyLogin", "pac4j_securityFilter_mock_login");//模拟登录
		fm.addToChain("/api/core/auth!loginAndBind", "pac4j_securityFilter_login");
		fm.addToChain("/api/core/auth!login", "pac4j_securityFilter_login");
		fm.addToChain("/api/core/auth!casLogin", "pac4j_securityFilter_casLogin");
		fm.addToChain("/api/core/auth!callback", "pac4j_callbackFilter");
		fm.addToChain("/api/core/auth!logout", "pac4j_logoutFilter");

		// 其他后台路径的拦截
		fm.addToChain("/api/**", "pac4j_securityFilter_main");
		fm.addToChain("/api/**", "LoginFilter");
		fm.addToChain("/api/**", "ForceLogoutFilter");
		fm.addToChain("/api/**", "ParamsCheckFilter");
		fm.addToChain("/api/**", "ResourceCheckFilter");
	}

	/**
	 * Add pac4j securityFilters into current ShiroFilterFactory. for internal use only.
	 * 
	 * @param fm filterChainManager of the current shiro config.
	 * 
	 */
	private static void addPac4jFilters(FilterChainManager fm)
	{
		// Every pac4j filter built here shares this one Config; the routes differ only in the
		// filter class and in the second argument passed to ClientSecurityFilter.
		Config config = SecurityConfigHolder.getConfig();
		// callback
		CallbackFilter callbackFilter = new CallbackFilter();
		// Lets the callback keep profiles from more than one client in the same session.
		callbackFilter.setMultiProfile(true);
		callbackFilter.setConfig(config);
		fm.addFilter("pac4j_callbackFilter", callbackFilter);

		// logout
		fm.addFilter("pac4j_logoutFilter", new CentralLogoutFilter(config));

		// auth filters: 所有其他后台路径
		fm.addFilter("pac4j_securityFilter_main", new ClientSecurityFilter(config));
		// 登录认证
		fm.addFilter("pac4j_securityFilter_login", new ClientSecurityFilter(config, "fly_client"));
		// 模拟登录
		fm.addFilter("pac4j_securityFilter_mock_login", new ClientSecurityFilter(config, "MockLoginClient"));
		// casLogin拦截器
		ClientSecurityFilter casLogin = new ClientSecurityFilter(config, CasClient.class.getSimpleName());
		Map<String, Authorizer> map = config.getAuthorizers() ;
		map.forEach((e, v) -> {
			//配置的自定义授权器
		});

		fm.addFilter("pac4j_securityFilter_casLogin", casLogin);

	}

	private static void registerConverters(List<Class<? extends BaseDto>> converterCls)
	{
		for (Class<? extends BaseDto> beanCls : converterCls) {
			// Registers the converter in the shared ConvertUtils registry, so later ConvertUtils
			// conversions to these classes anywhere in the process use it. Registering a class
			// again replaces the earlier converter.
			ConvertUtils.register(beanConverter, beanCls);
		}
	}
	private static Converter beanConverter = new Converter() {

		// ---------------------------------------------- Converter Methods

		/**
		 * Convert the specified input object into an output object of the specified type.
		 *
		 * @param type  Data type to which this value should be converted
		 * @param value The input value to be converted
		 *
		 * @exception Exception if conversion cannot be performed successfully
		 */
		@Override
		public Object convert(@SuppressWarnings("rawtypes") Class type, Object value)
		{
			// Only a Map becomes a new bean, made with the type's no-argument constructor and
			// filled with properties copied from the map. Any other value, including null, is
			// returned unchanged.
			if (value instanceof Map<?, ?>) {
				Object bean = null;
				try {
					bean = type.newInstance();
				} catch (Exception e) {
					ExceptionUtil.rethrow(e);
				}
				BeanUtil.copyPropertiesToBean(bean, value);
				return bean;
			} else {
				return value;
			}
		}
	};

	/**
	 * 判断特定路径下的action是否需要认证才能访问
	 * 
	 * @param path
	 * @return true:需要认证 false:不需要认证
	 */
	public static boolean isAuthRequired(String path)
	{
		if (noAuthPaths.contains(path)) {
			return false;
		}
		// 进一步判断是否包含前缀
		if (matchesNoAuthPathPrefix(path)) {
			return false;
		}
		return true;
	}

	private static boolean matchesNoAuthPathPrefix(String path)
	{
		for (String prefix : noAuthPathPrefixes) {
			if (path.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	public static HashSet<String> getAllBizType()
	{
		return allBizTypes;
	}

	public static String getMessage(String key, Object[] params)
	{
			ResourceBundleMessageSource source = getMessageSource();
			String message = null ;
			try {
				// Uses the China locale only. Any failure, such as a missing key, is caught and
				// null is returned.
				message = source.getMessage(key, params, Locale.CHINA);
			} catch (Throwable t) {
			}
			return message ;
	}

	public static ResourceBundleMessageSource getMessageSource()
	{
		// Looked up by type on every call rather than cached; lookup by type needs exactly one
		// matching bean in the context.
		return SpringContext.getBean(ResourceBundleMessageSource.class);
	}
}
