/*
 * Spring condition that matches only when ResourceUtils reports debug on; context and metadata are
 * ignored, so the result depends on that static setting alone.
 */
package cn.nornerio.core.config.condition;

import cn.nornerio.core.common.ResourceUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class FlagOnCondition implements Condition {
	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		return ResourceUtils.isDebug();
	}
}
