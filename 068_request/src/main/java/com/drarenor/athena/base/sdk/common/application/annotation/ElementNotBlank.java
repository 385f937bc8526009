/*
 * Bean Validation constraint for collection fields and parameters. Its validator accepts a null
 * collection and otherwise requires every element to be non-null with a non-blank text form.
 */
package com.drarenor.athena.base.sdk.common.application.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collection;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import org.apache.commons.lang3.StringUtils;

/**
 * 集合中的每个元素都不能为空白；集合本身为 null 时不校验
 */
@Documented
@Constraint(validatedBy = ElementNotBlank.ElementNotBlankValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ElementNotBlank {

    String message() default "元素不能为空";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class ElementNotBlankValidator implements ConstraintValidator<ElementNotBlank, Collection<?>> {

        @Override
        public boolean isValid(Collection<?> value, ConstraintValidatorContext context) {
            // allMatch is true on an empty stream, so an empty collection passes. Elements are
            // judged by toString, so a number passes unless its text is blank. Example: ["a", " "]
            // fails, while [] and null pass.
            return value == null || value.stream().allMatch(item -> item != null && StringUtils.isNotBlank(item.toString()));
        }
    }
}
