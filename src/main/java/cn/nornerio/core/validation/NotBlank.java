/*
 * Bean Validation constraint checked by NotBlankValidator. It can go on fields, methods,
 * constructors, parameters and other annotations, and it is kept at runtime so the validator can
 * read it.
 */
package cn.nornerio.core.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 校验字符串不能为空且不能只含空白字符
 */
@Documented
@Constraint(validatedBy = NotBlankValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.ANNOTATION_TYPE, ElementType.CONSTRUCTOR,
        ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface NotBlank {

    /**
     * Message template, resolved through the validation message source (i18n bundles).
     */
    String message() default "{sys.nameORpwd.empty}";

    // groups and payload are members that any Bean Validation constraint must have; both default
    // to empty.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
