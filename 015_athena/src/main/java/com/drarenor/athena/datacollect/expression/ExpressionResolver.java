/*
 * Evaluates Spring SpEL templates whose expressions sit between {{ and }}, and walks maps, lists
 * and mapped bean fields to replace such templates with their values. resolveStr is the single
 * evaluation point: it lazily builds one parser and one evaluation context in getParser, then
 * evaluates against a caller-supplied root object. The inner Resolver holds a map form of that
 * root, an optional key filter and an optional BeanAccessor, and recursively dispatches each value
 * by type back into resolveStr. BeanAccessor holds FieldAccessor mappings that read an expression
 * from a bean, pass the result to a setter and name nested children.
 */
package com.drarenor.athena.datacollect.expression;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.stream.CollectorUtil;
import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.SpelCompilerMode;
import org.springframework.expression.spel.SpelEvaluationException;
import org.springframework.expression.spel.SpelMessage;
import org.springframework.expression.spel.SpelParserConfiguration;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.DataBindingMethodResolver;
import org.springframework.expression.spel.support.DataBindingPropertyAccessor;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;

/**
 * 表达式解析器,用双大括号包裹表达式,基于springframework.spel解析
 * e.g.: select  /* {{data.var1}}*&#47; a from table where a = /* {{ data.var2 }}*&#47; '1'
 */
@Slf4j
@Component
public class ExpressionResolver {
    /**
     * wrapVarName uses the same prefix and suffix, so wrapped names match what the template parser
     * recognises.
     */
    public static final String EXPRESSION_PREFIX = "{{";
    public static final String EXPRESSION_SUFFIX = "}}";
    private static final String EXAMPLE = "{{ varName }}";

    protected final TemplateParserContext templateParserContext = new TemplateParserContext(EXPRESSION_PREFIX, EXPRESSION_SUFFIX);
    /**
     * Created together with parser inside getParser and null until the first getParser call, so it
     * must not be read before one.
     */
    protected StandardEvaluationContext context;
    protected ExpressionParser parser;

    /**
     * A non-null result becomes its string and null stays null; e.g. "{{ n }}" with n = 5 yields
     * "5" instead of Integer 5.
     */
    public String resolveToStr(String text, Object contextObj) {
        return StrUtil.toStringOrNull(resolveStr(text, contextObj));
    }

    /**
     * Text without {{ comes back as a literal; text that is exactly one {{...}} block returns the
     * raw value with its own type; mixed text and blocks are joined into a String. Any parse or
     * evaluation failure returns the input unchanged, so a failed expression looks like plain text
     * except in the log.
     */
    public Object resolveStr(String text, Object contextObj) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            // getParser runs before context is read on the next line, and it is what creates
            // context on first use.
            Expression exp = getParser().parseExpression(text, templateParserContext);
            Object value = exp.getValue(context, contextObj);
            return value;
        } catch (Exception e) {
            log.error("无法解析表达式: {}, 保持原值,msg:{}", text, e.getMessage());
            return text;
        }
    }

    /**
     * With no keys every entry is resolved; with keys the returned map holds only those keys.
     */
    public Map<String, Object> resolveMap(Map<String, Object> obj, Object contextObj, String... expressionKeys) {
        return resolve(obj, contextObj, null, expressionKeys);
    }

    public <T> List<T> resolveList(List<T> obj, Object contextObj, String... expressionKeys) {
        return resolve(obj, contextObj, null, expressionKeys);
    }

    /**
     * contextObj is converted to a Map with Hutool so the MapAccessor can read its keys as
     * properties; duplicate keys in the varargs collapse in the set.
     */
    public <T> T resolve(T obj, Object contextObj, BeanAccessor<T> beanAccessor, String... expressionKeys) {
        Resolver<T> resolver = new Resolver<>((Map<String, Object>) Convert.convert(Map.class, contextObj), beanAccessor,
                CollUtil.newHashSet(expressionKeys));
        return resolver.resolve(obj);
    }

    /**
     * e.g. "  a.b " gives "{{a.b}}"; blank input comes back trimmed, without braces.
     */
    public String wrapVarName(String varName) {
        if (varName == null) {
            return null;
        }
        varName = StrUtil.trim(varName);
        if (StrUtil.isBlank(varName)) {
            return varName;
        }
        return EXPRESSION_PREFIX + varName + EXPRESSION_SUFFIX;
    }


    protected ExpressionParser getParser() {
        if (parser == null) {
            context = new StandardEvaluationContext();
            // MapAccessor lets map.key read the entry under key; the data-binding accessor handles
            // bean properties.
            context.setPropertyAccessors(Arrays.asList(new MapAccessor(), DataBindingPropertyAccessor.forReadWriteAccess()));
            // Only instance methods resolve, and with no constructor resolvers new X() cannot be
            // evaluated.
            context.setMethodResolvers(Collections.singletonList(DataBindingMethodResolver.forInstanceMethodInvocation()));
            context.setConstructorResolvers(Collections.emptyList());
            // Every T(...) type reference throws, which resolveStr catches and turns into the
            // unchanged text.
            context.setTypeLocator(typeName -> {
                throw new SpelEvaluationException(SpelMessage.TYPE_NOT_FOUND, typeName);
            });
            // MIXED mode starts interpreted and may switch to compiled evaluation; null and
            // collection auto-growth are off, so navigating a null path does not create objects.
            SpelParserConfiguration config = new SpelParserConfiguration(SpelCompilerMode.MIXED, null, false, false, Integer.MAX_VALUE);
            parser = new SpelExpressionParser(config);
        }
        return parser;
    }

    /**
     * Non-static, so it calls the enclosing instance's resolveStr and shares its parser and
     * context; each outer resolve call builds a new one.
     */
    public class Resolver<T> {
        protected final Map<String, Object> contextObj;
        protected final BeanAccessor<T> beanAccessor;
        protected final Set<String> expressionKeys;

        public Resolver(Map<String, Object> contextObj, BeanAccessor<T> beanAccessor, Set<String> expressionKeys) {
            this.contextObj = contextObj;
            this.beanAccessor = beanAccessor;
            this.expressionKeys = expressionKeys;
        }

        public Map<String, Object> resolveMap(Map<String, Object> map) {
            if (map == null || map.isEmpty()) {
                return map;
            }
            // 未指定expressionKeys时解析全部key,否则只保留并解析指定的key
            return map.entrySet().stream()
                    .filter(entry -> expressionKeys.contains(entry.getKey()) || CollUtil.isEmpty(expressionKeys))
                    .collect(CollectorUtil.toMap(
                            Map.Entry::getKey,
                            entry -> resolve(map, entry.getValue()),
                            (v1, v2) -> v1
                    ));
        }

        /**
         * Returns a new list; the input list itself is not modified, though beans inside it may be
         * changed by field accessors.
         */
        public List<T> resolveList(List<T> list) {
            if (list == null || list.isEmpty()) {
                return list;
            }
            return list.stream()
                    .map(value -> (T) resolve(list, value))
                    .collect(Collectors.toList());
        }

        public T resolve(T t) {
            if (t == null) {
                return null;
            }
            return (T) resolve(null, t);
        }

        /**
         * String, Map and List values are rebuilt through resolveStr, resolveMap and resolveList;
         * any other value, including a mapped bean, is returned as the same object.
         */
        protected Object resolve(Object bean, Object value) {
            Object result;
            if (value instanceof String) {
                result = ExpressionResolver.this.resolveStr((String) value, contextObj);
            } else if (value instanceof Map) {
                result = resolveMap((Map<String, Object>) value);
            } else if (value instanceof List) {
                result = resolveList((List) value);
            } else {
                result = value;
            }
            // Accessors test the original value, not the result, so they fire only when its class
            // is assignable to a mapping's entity class, and such beans are changed in place.
            if (beanAccessor != null) {
                beanAccessor.fieldAccessors.forEach(
                        fieldAccessor -> {
                            if (!fieldAccessor.accept(value)) {
                                return;
                            }
                            // The expression string goes through resolve and so resolveStr; e.g. a
                            // getter returning "{{ data.var1 }}" with data.var1 = "x" hands "x" to
                            // the setter.
                            String expression = fieldAccessor.getExpression((T) value);
                            if (expression != null) {
                                fieldAccessor.consumeResult((T) value, resolve(value, expression));
                            }
                            // The returned value is discarded, so children only change through
                            // side effects such as their own accessors' setters; a rebuilt nested
                            // list or map is not written back.
                            Object children = fieldAccessor.getChildren((T) value);
                            if (children != null) {
                                resolve(bean, children);
                            }
                        }
                );
            }
            return result;
        }
    }


    /**
     * Collects mappings for one type parameter T; addMapping returns the same instance so calls
     * chain.
     */
    public static class BeanAccessor<T> {
        protected final List<FieldAccessor<T>> fieldAccessors = new ArrayList<>();

        public static <T> BeanAccessor<T> create() {
            return new BeanAccessor<>();
        }

        public boolean accept(Object obj) {
            return fieldAccessors.stream().anyMatch(v -> v.accept(obj));
        }

        public <R> BeanAccessor<T> addMapping(Class<T> entityClass, Function<T, String> getter, BiConsumer<T, R> setter) {
            return addMapping(entityClass, getter, setter, null);
        }

        public <R> BeanAccessor<T> addMapping(Class<T> entityClass, Function<T, String> getter, BiConsumer<T, R> setter, Function<T, Object> childrenGetter) {
            // The typed setter is wrapped in an Object-accepting consumer with an unchecked cast
            // to R, so a result of the wrong type surfaces as a ClassCastException inside the
            // setter call.
            fieldAccessors.add(new FieldAccessor<>(entityClass, getter, (obj, value) -> setter.accept(obj, (R) value), childrenGetter));
            return this;
        }

        @Getter
        public static class FieldAccessor<T> {
            protected final Function<T, String> expressionGetter;
            protected final BiConsumer<T, Object> resultSetter;
            protected final Function<T, Object> childrenGetter;
            protected final Class<T> entityClass;

            FieldAccessor(Class<T> entityClass, Function<T, String> expressionGetter, BiConsumer<T, Object> resultSetter, Function<T, Object> childrenGetter) {
                this.expressionGetter = expressionGetter;
                this.resultSetter = resultSetter;
                this.childrenGetter = childrenGetter;
                this.entityClass = entityClass;
            }

            /**
             * Subclasses of entityClass match too; null never matches.
             */
            public boolean accept(Object obj) {
                return obj != null && entityClass.isAssignableFrom(obj.getClass());
            }

            /**
             * A missing getter or a null return means no expression is evaluated for this bean.
             */
            public String getExpression(T obj) {
                return expressionGetter != null ? expressionGetter.apply(obj) : null;
            }

            public void consumeResult(T obj, Object value) {
                if (resultSetter != null) {
                    resultSetter.accept(obj, value);
                }
            }

            public Object getChildren(T obj) {
                return childrenGetter != null ? childrenGetter.apply(obj) : null;
            }
        }
    }
}
