/*
 * Spring condition that matches only when ResourceUtils reports debug off, the exact inverse of
 * FlagOnCondition, so a guarded bean or configuration loads only outside debug mode.
 */
package cn.nornerio.core.config.condition;

import cn.nornerio.core.common.ResourceUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class FlagOffCondition implements Condition{
	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		boolean debug = ResourceUtils.isDebug();
		if(debug){
			return false;
		}
		return true;
	}
}
