/*
 * Base for module listeners that WebConfig finds as Spring beans. Subclasses override either hook;
 * by default there are no exempt paths (null) and no converters are registered.
 */
package cn.nornerio.core.listener;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.Set;

@KeepPublic
public abstract class DynaConfigListener {
	
	/**
	 * 获取不需要校验Token的URL,PS:无需增加/api/bizType部分的前缀，如果以#开头则表示相对于应用根路径
	 * 例：若要新增一个接口 http://localhost/collect/api/collect/book!add,不需要校验令牌，
	 * 由于其前缀/api/collect/是自动添加的，因此只需返回一个相对路径collect!add就行了
	 * @return
	 */
	protected Set<String> getNoAuthFilterPath(){ return null;}
	
	
	/**
	 * 注册类型转换器
	 * @param registry
	 */
	protected void registerBeanConverter(BeanConverterRegistry registry) { }

}
