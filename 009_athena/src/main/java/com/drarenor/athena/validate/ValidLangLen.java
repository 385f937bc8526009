/*
 * Bean Validation constraint that checks the text length of each language entry of a
 * multi-language value against inclusive min and max bounds. Two validators share one base class:
 * one checks a MultiLanguageDTO directly, and the other checks the entry stored under "name" in a
 * map. The base class reads the bounds in initialize and tests zh_CN, en_US and zh_TW in turn. On
 * failure it names each failing language on a single violation built from the default message, and
 * it suppresses the default violation.
 */
package com.drarenor.athena.validate;

import com.drarenor.athena.dto.action.MultiLanguageDTO;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

@Documented
@Constraint(validatedBy = {ValidLangLen.LangLenValidator.class, ValidLangLen.MapLangLenValidator.class})
@Target({ ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(ValidLangLen.List.class)
public @interface ValidLangLen {

    // With these defaults any length passes, so a bound applies only when set.
    int min() default 0;
    int max() default Integer.MAX_VALUE;

    String message() default "{org.hibernate.validator.constraints.Length.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    @Target({ ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER })
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    public @interface List {
        // Holds several ValidLangLen annotations on one element, for example with different
        // groups.
        ValidLangLen[] value();
    }

    public static abstract class BaseLangLenValidator<T> implements ConstraintValidator<ValidLangLen, T> {
        protected int min;
        protected int max;

        @Override
        public void initialize(ValidLangLen constraintAnnotation) {
            this.min = constraintAnnotation.min();
            this.max = constraintAnnotation.max();
        }
        /**
         * Checks all three languages without stopping at the first failure, so each failing
         * language reaches the callback.
         */
        protected boolean judgeLen(Consumer<String> notValidCallback, MultiLanguageDTO<?> lang) {
            // A null value is valid, and a language whose value is null is skipped.
            if (lang == null) return true;

            boolean isValid = true;
            // String.valueOf turns the generic value into text. With min 2 and max 5, a length of
            // 5 passes and a length of 6 fails.
            if (lang.getZh_CN() != null && notBetween(String.valueOf(lang.getZh_CN()).length(), min, max)) {
                notValidCallback.accept("zh_CN");
                isValid = false;
            }
            if (lang.getEn_US() != null && notBetween(String.valueOf(lang.getEn_US()).length(), min, max)) {
                notValidCallback.accept("en_US");
                isValid = false;
            }
            if (lang.getZh_TW() != null && notBetween(String.valueOf(lang.getZh_TW()).length(), min, max)) {
                notValidCallback.accept("zh_TW");
                isValid = false;
            }

            return isValid;
        }
        protected boolean notBetween(int value, int min, int max) {
            return value < min || value > max;
        }
        protected boolean _isValid(BiConsumer<ConstraintValidatorContext.ConstraintViolationBuilder, String> notValidCallback, MultiLanguageDTO<?> lang, ConstraintValidatorContext context) {
            // The builder is created first so the callback can add nodes to it, but it is only
            // added when something failed.
            final ConstraintValidatorContext.ConstraintViolationBuilder builder = context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate());
            boolean isValid = judgeLen(fieldName -> notValidCallback.accept(builder, fieldName), lang);
            if (!isValid) {
                // Disabling the default keeps the same failure from being reported twice, once
                // without a language path.
                context.disableDefaultConstraintViolation();
                builder.addConstraintViolation();
            }
            return isValid;
        }
    }

    public static class LangLenValidator extends BaseLangLenValidator<MultiLanguageDTO<?>> {

        @Override
        public boolean isValid(MultiLanguageDTO lang, ConstraintValidatorContext context) {
            // Each failing language becomes a property node, so the path ends in a name such as
            // en_US.
            return _isValid(ConstraintValidatorContext.ConstraintViolationBuilder::addPropertyNode, lang, context);
        }
    }

    public static class MapLangLenValidator extends BaseLangLenValidator<Map<String, MultiLanguageDTO<?>>> {

        private final static String KEY = "name";

        @Override
        public boolean isValid(Map<String, MultiLanguageDTO<?>> map, ConstraintValidatorContext context) {
            // A null or empty map is valid. A map without the "name" key gives a null entry, which
            // judgeLen also treats as valid.
            if (map == null || map.isEmpty()) return true;

            final MultiLanguageDTO<?> lang = map.get(KEY);
            // Places each failing language under the map entry with key "name".
            return _isValid((builder, fieldName) -> builder
                    .addPropertyNode(fieldName)
                    .inContainer(Map.class, 1)
                    .inIterable()
                    .atKey(KEY), lang, context);
        }
    }

}
