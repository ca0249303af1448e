/*
 * Registers a DubboPropertyBean; DubboImportSelector imports this class on its own once
 * DubboConfig has already been imported.
 */
package cn.nornerio.core.config.proxy;

import cn.nornerio.core.annotation.WebConfigAlias;

import org.springframework.context.annotation.Bean;

@WebConfigAlias
public class DubboBeanConfig {
	/**
	 * Static, so Spring can call it without first instantiating this configuration class.
	 */
	@Bean
	public static DubboPropertyBean dubboPropertyBean(){
		return new DubboPropertyBean();
	}
}
