/*
 * Builds the Dubbo application, registry and protocol beans from ResourceUtils.DubboConfig
 * settings, and its @Import also brings in DubboBeanConfig. DubboImportSelector picks this class
 * on its first selection that finds Dubbo enabled.
 */
package cn.nornerio.core.config.proxy;

import cn.nornerio.core.annotation.WebConfigAlias;
import cn.nornerio.core.common.ResourceUtils;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

@Import(DubboBeanConfig.class)
@WebConfigAlias
public class DubboConfig {
	@Bean
	public ApplicationConfig applicationConfig(){
		ApplicationConfig applicationConfig = new ApplicationConfig();
		applicationConfig.setName(ResourceUtils.DubboConfig.getApplicationName());
		// The organization is fixed here; only the application name comes from settings.
		applicationConfig.setOrganization("cn.nornerio");
		return applicationConfig;
	}
	@Bean
	public RegistryConfig registryConfig(){
		RegistryConfig registryConfig=new RegistryConfig();
		registryConfig.setAddress(ResourceUtils.DubboConfig.getRegistryAddress());
		return registryConfig;
	}
	@Bean
	public ProtocolConfig protocolConfig(){
		// The protocol name is fixed as dubbo; only the port is configurable.
		ProtocolConfig protocolConfig=new ProtocolConfig("dubbo");
		protocolConfig.setPort(ResourceUtils.DubboConfig.getProtocolPort());
		return protocolConfig;
	}
}
