/*
 * Picks exactly one session configuration per import: RedisSessionConfig when ResourceUtils
 * reports Redis enabled, else MapSessionConfig, so only one session repository is registered.
 */
package cn.nornerio.core.config.session;

import cn.nornerio.core.common.ResourceUtils;

import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

public class SessionImportSelector implements ImportSelector {
	@Override
	public String[] selectImports(AnnotationMetadata importingClassMetadata) {
		boolean enabled = ResourceUtils.RedisConfig.isEnabled();
		String name = null;
		if(enabled){
			name=RedisSessionConfig.class.getName();
		}else{
			name=MapSessionConfig.class.getName();
		}
		return new String[] {name};
	}
}
