/*
 * Spring condition that matches when the configured map session name is non-empty; it ignores the
 * context and metadata and reads only the static setting from ResourceUtils.
 */
package cn.nornerio.core.config.condition;

import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.ResourceUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class NotEmptyCondition implements Condition{
	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		String mapSessionName = ResourceUtils.getMapSessionName();
		return StringUtil.isNotEmpty(mapSessionName);
	}
}
