/*
 * Chooses which proxy configuration an importing class gets: DubboConfig when Dubbo is enabled,
 * ProxyConfiguration otherwise. A static flag, shared across instances for the life of the JVM,
 * makes every call after the first enabled one return only DubboBeanConfig, so the Dubbo beans are
 * built once.
 */
package cn.nornerio.core.config.proxy;

import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.config.proxy.invalid.ProxyConfiguration;

import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

public class DubboImportSelector implements ImportSelector {
	//DubboConfig已导入后只再导入DubboBeanConfig
	private static boolean imported=false;
	@Override
	public String[] selectImports(AnnotationMetadata importingClassMetadata) {
		String name=null;
		if(imported){
			name= DubboBeanConfig.class.getName();
		}else{
			// This setting is read only until an enabled result sets the flag. A disabled result
			// leaves the flag false, so the next call checks again.
			boolean enabled = ResourceUtils.DubboConfig.isEnabled();
			if(enabled){
				name= DubboConfig.class.getName();
				imported=true;
			}else{
				name= ProxyConfiguration.class.getName();
			}
		}
		return new String[] {name};
	}
}
