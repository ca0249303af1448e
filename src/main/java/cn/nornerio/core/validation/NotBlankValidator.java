/*
 * Checks the NotBlank constraint: a value passes only if it is non-null and still has at least one
 * character after trimming.
 */
package cn.nornerio.core.validation;

import cn.nornerio.common.annotation.KeepPublic;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

@KeepPublic
public class NotBlankValidator implements ConstraintValidator<NotBlank, CharSequence> {

	@Override
	public void initialize(NotBlank constraintAnnotation) {

	}

	@Override
	public boolean isValid(CharSequence value, ConstraintValidatorContext context) {
		// For example, " a " trims to "a" and passes, while "   " trims to empty and fails.
		if (value instanceof String) {
			return ((String) value).trim().length() > 0;
		} else {
			// Other CharSequence types are checked through their string form; null is blank.
			return value != null && value.toString().trim().length() > 0;
		}
	}

}
