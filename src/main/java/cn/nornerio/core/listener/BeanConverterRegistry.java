/*
 * Collects DTO classes that a DynaConfigListener wants converted; WebConfig reads this list and
 * registers a map-to-bean converter for each class.
 */
package cn.nornerio.core.listener;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.dto.BaseDto;

import java.util.ArrayList;
import java.util.List;

@KeepPublic
public class BeanConverterRegistry {
	private List<Class<? extends BaseDto>> beanClasses = new ArrayList<Class<? extends BaseDto>>();
	
	public <T extends BaseDto> BeanConverterRegistry addBean(Class<T> clazz)
	{
		beanClasses.add(clazz);
		return this;
	}
	
	public List<Class<? extends BaseDto>> getBeanRegistryList()
	{
		return beanClasses;
	}
}
