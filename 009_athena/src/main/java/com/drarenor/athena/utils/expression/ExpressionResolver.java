/*
 * Fills {{ }} placeholders in strings, and in strings nested inside maps, lists and mapped bean
 * fields, by evaluating them as Spring Expression Language templates against a caller-supplied
 * root object. Each instance lazily builds one parser and one evaluation context and keeps parsed
 * templates in its own LRU cache, so all calls on the same instance share that state. Resolver
 * walks a value tree: strings go to resolveStr, maps and lists are rebuilt with resolved values,
 * and BeanAccessor mappings let bean fields be read as templates, resolved and written back. The
 * constructors that take a default value switch on a safe mode, where SafeMapAccessor and
 * SafePropertyAccessor turn a missing key or property into that default instead of failing the
 * whole string.
 */
package com.drarenor.athena.utils.expression;

import cn.hutool.cache.impl.LRUCache;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.func.Func0;
import cn.hutool.core.stream.CollectorUtil;
import cn.hutool.core.util.StrUtil;

import org.springframework.lang.Nullable;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Primary;
import org.springframework.context.expression.EnvironmentAccessor;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.PropertyAccessor;
import org.springframework.expression.TypedValue;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.SpelCompilerMode;
import org.springframework.expression.spel.SpelEvaluationException;
import org.springframework.expression.spel.SpelMessage;
import org.springframework.expression.spel.SpelParserConfiguration;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.DataBindingMethodResolver;
import org.springframework.expression.spel.support.DataBindingPropertyAccessor;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * 变量表达式解析器
 */
@Slf4j
@Primary
@Component
public class ExpressionResolver {

    public static final String EXPRESSION_PREFIX = "{{";
    public static final String EXPRESSION_SUFFIX = "}}";
    protected static final String EXAMPLE = EXPRESSION_PREFIX + " varName " + EXPRESSION_SUFFIX;
    /**
     * Parsed templates keyed by their raw text, at most 100 entries with a one-hour timeout; the
     * cache belongs to the instance, so resolvers with different delimiters never share entries.
     */
    protected final LRUCache<String, Expression> CACHE = new LRUCache<String, Expression>(100, Duration.ofHours(1).toMillis());
    /**
     * key not exists value
     */
    protected final Object defaultVarValue;
    /**
     * is safety
     */
    protected final boolean notExistsKeySafe;
    /**
     * Used both for the quick prefix check in resolveStr and for parsing; only the two-argument
     * constructor replaces it.
     */
    protected TemplateParserContext templateParserContext = new TemplateParserContext(EXPRESSION_PREFIX, EXPRESSION_SUFFIX);
    /**
     * Built on first use by getContext and getParser, then reused for every evaluation on this
     * instance.
     */
    protected StandardEvaluationContext context;
    protected ExpressionParser parser;

    /**
     * Unsafe mode: a missing key or property makes evaluation fail, and resolveStr then returns
     * the whole input text unchanged. Spring builds the component through this no-argument
     * constructor.
     */
    public ExpressionResolver() {
        this.defaultVarValue = null;
        this.notExistsKeySafe = false;
    }
    
    /**
     * Safe mode: an unresolvable name evaluates to defaultVarValue, which may itself be null,
     * while the rest of the template still renders.
     */
    public ExpressionResolver(Object defaultVarValue) {
        this.defaultVarValue = defaultVarValue;
        this.notExistsKeySafe = true;
    }

    public ExpressionResolver(TemplateParserContext parserContext, Object defaultVarValue) {
        this.templateParserContext = parserContext;
        this.defaultVarValue = defaultVarValue;
        this.notExistsKeySafe = true;
    }

    public static ExpressionResolver keyNotExistSafe(Object defaultVarValue) {
        return new ExpressionResolver(defaultVarValue);
    }

    /**
     * For example "${" and "}" make "${name}" a placeholder; wrapVarName still emits the fixed {{
     * }} form.
     */
    public static ExpressionResolver keyNotExistSafe(String varPrefix, String varSuffix, Object defaultVarValue) {
        return new ExpressionResolver(new TemplateParserContext(varPrefix, varSuffix), defaultVarValue);
    }

    /**
     * A result of Integer 3 becomes "3"; a null result stays null.
     */
    public String resolveToStr(String text, Object contextObj) {
        return StrUtil.toStringOrNull(resolveStr(text, contextObj));
    }
    
    /**
     * Returns Object because text made of exactly one placeholder, such as "{{count}}", evaluates
     * to the raw value (Integer 3), while mixed text such as "n={{count}}" evaluates to the String
     * "n=3".
     */
    public Object resolveStr(String text, Object contextObj) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Plain strings skip the parser and never enter the cache.
        if (!text.contains(templateParserContext.getExpressionPrefix())) {
            return text;
        }
        try {
            Expression exp = CACHE.get(text, (Func0<Expression> & Serializable) () -> getParser().parseExpression(text, templateParserContext));
            // contextObj is the root object, so {{name}} reads the key or property "name" of it.
            return exp.getValue(getContext(), contextObj);
        } catch (Exception e) {
            // Parse and evaluation errors, including an unknown name in unsafe mode, are logged
            // and the original text comes back instead of an exception.
            log.warn("无法解析表达式: {}, 保持原值,msg:{}", text, e.getMessage());
            return text;
        }
    }
    
    /**
     * With expressionKeys, only those keys survive, at every nesting level; with none, every entry
     * is resolved.
     */
    public Map<String, Object> resolveMap(Map<String, Object> obj, Object contextObj, String... expressionKeys) {
        return resolve(obj, contextObj, null, expressionKeys);
    }
    
    public <T> List<T> resolveList(List<T> obj, Object contextObj, String... expressionKeys) {
        return resolve(obj, contextObj, null, expressionKeys);
    }

    public <T> T resolve(T obj, Object contextObj, BeanAccessor<T> beanAccessor, String... expressionKeys) {
        // A fresh Resolver per call; an empty expressionKeys array yields an empty set, meaning no
        // key filter.
        Resolver<T> resolver = new Resolver<>(contextObj, beanAccessor, CollUtil.newHashSet(expressionKeys));
        return resolver.resolve(obj);
    }

    /**
     * Example: "  user.name " becomes "{{user.name}}"; a blank name comes back trimmed, so "   "
     * returns "".
     */
    public String wrapVarName(String varName) {
        if (varName == null) {
            return null;
        }
        varName = StrUtil.trim(varName);
        if (StrUtil.isBlank(varName)) {
            return varName;
        }
        return EXPRESSION_PREFIX+varName+EXPRESSION_SUFFIX;
    }
    /**
     * get Parser
     */
    protected ExpressionParser getParser() {
        if (parser != null) {
            return parser;
        }
        // MIXED mode lets SpEL compile an expression after repeated use and fall back to
        // interpreting it; auto-growing of null references and collections is off, so navigating
        // through null creates nothing.
        SpelParserConfiguration config = new SpelParserConfiguration(SpelCompilerMode.MIXED, null, false, false, Integer.MAX_VALUE);
        parser = new SpelExpressionParser(config);
        return parser;
    }

    /**
     * 注册属性访问器，创建求值上下文
     */
    protected StandardEvaluationContext getContext() {
        if (context != null) {
            return context;
        }
        StandardEvaluationContext evaluationContext = new StandardEvaluationContext();
        // Any type reference such as T(java.lang.Math) fails with TYPE_NOT_FOUND, and with no
        // constructor resolvers a new expression cannot run, so templates can only read data and
        // call instance methods on it.
        evaluationContext.setTypeLocator(typeName -> {
            throw new SpelEvaluationException(SpelMessage.TYPE_NOT_FOUND, typeName);
        });
        evaluationContext.setConstructorResolvers(Collections.emptyList());
        evaluationContext.setMethodResolvers(Collections.singletonList(DataBindingMethodResolver.forInstanceMethodInvocation()));
        List<PropertyAccessor> accessorList = new ArrayList<>();
        // SafePropertyAccessor reports every name as readable, so it sits after the map and
        // environment accessors and catches whatever they do not handle.
        if (notExistsKeySafe) {
            accessorList.add(new SafeMapAccessor(defaultVarValue));
            accessorList.add(new EnvironmentAccessor());
            accessorList.add(SafePropertyAccessor.of(DataBindingPropertyAccessor.forReadWriteAccess(), defaultVarValue));
        } else {
            // The standard MapAccessor only reads keys that exist, so {{missing}} throws and
            // resolveStr keeps the text.
            accessorList.add(new MapAccessor());
            accessorList.add(new EnvironmentAccessor());
            accessorList.add(DataBindingPropertyAccessor.forReadWriteAccess());
        }
        evaluationContext.setPropertyAccessors(accessorList);
        context = evaluationContext;
        return context;
    }

    /**
     * Inner class, so its string resolution shares the enclosing instance's parser, context and
     * cache.
     */
    public class Resolver<T> {

        protected final Object contextObj;

        protected final BeanAccessor<T> beanAccessor;

        protected final Set<String> expressionKeys;

        public Resolver(Object contextObj, BeanAccessor<T> beanAccessor, Set<String> expressionKeys) {
            this.contextObj = contextObj;
            this.beanAccessor = beanAccessor;
            this.expressionKeys = expressionKeys;
        }

        public Map<String, Object> resolveMap(Map<String, Object> map) {
            if (map == null || map.isEmpty()) {
                return map;
            }
            // Entries outside expressionKeys are left out of the returned map: keys {"a"} on
            // {a:"{{x}}", b:1} give {a:<value of x>}. A TreeMap input yields a TreeMap, any other
            // map a HashMap, so insertion order is lost.
            return map.entrySet().stream()
                    .filter(entry -> expressionKeys.contains(entry.getKey()) || CollUtil.isEmpty(expressionKeys))
                    .collect(CollectorUtil.toMap(
                            Map.Entry::getKey,
                            entry -> resolve(map, entry.getValue()),
                            (v1, v2) -> v1,
                            map instanceof TreeMap ? TreeMap::new : HashMap::new
                    ));
        }

        public List<T> resolveList(List<T> list) {
            if (list == null || list.isEmpty()) {
                return list;
            }
            // Builds a new list; the key filter does not apply to list elements.
            return list.stream().map(v -> resolve(list, v))
                    .map(v -> (T) v)
                    .collect(Collectors.toList());
        }

        public T resolve(T t) {
            if (t == null) {
                return null;
            }
            // Top level has no enclosing bean, hence null.
            return (T) resolve(null, t);
        }

        protected Object resolve(Object bean, Object value) {
            Object result;
            // Strings, maps and lists yield new values; any other value returns as the same
            // instance, so field-mapping changes to it reach the caller.
            if (value instanceof String) {
                result = ExpressionResolver.this.resolveStr((String) value, contextObj);
            } else if (value instanceof Map) {
                Map<String, Object> nestedMap = (Map<String, Object>) value;
                result = resolveMap(nestedMap);
            } else if (value instanceof List) {
                result = resolveList((List<T>) value);
            } else {
                result = value;
            }
            // Runs on the original value, so a bean nested in a map or list is still matched by
            // the mappings.
            resolveObjField(bean, value);
            return result;
        }

        protected void resolveObjField(Object bean, Object value) {
            if (beanAccessor == null) {
                return;
            }
            beanAccessor.fieldAccessors.forEach(fieldAccessor -> {
                if (!fieldAccessor.accept(value)) {
                    return;
                }
                String expression = fieldAccessor.getExpression((T) value);
                if (expression != null) {
                    // The template is resolved with value as bean, and the result, possibly not a
                    // String, is set even when the text had no placeholder.
                    fieldAccessor.consumeResult((T) value, resolve(value, expression));
                }
                Object children = fieldAccessor.getChildren((T) value);
                if (children != null) {
                    // The resolved children are discarded, so children change only through their
                    // own field setters.
                    resolve(bean, children);
                }
            });
        }

    }

    public static class BeanAccessor<T> {

        /**
         * Applied in addMapping order; one object may match several mappings.
         */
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
            // The cast to R is unchecked, so a result of another type fails with
            // ClassCastException only when the setter uses it.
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

            public boolean accept(Object obj) {
                // Null never matches; subclasses of entityClass do.
                return obj != null && entityClass.isAssignableFrom(obj.getClass());
            }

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

    public static class SafePropertyAccessor implements PropertyAccessor {

        protected final PropertyAccessor delegate;

        protected final Object defaultVal;

        public SafePropertyAccessor(PropertyAccessor delegate, Object defaultVal) {
            this.delegate = delegate;
            this.defaultVal = defaultVal;
        }

        public static SafePropertyAccessor of(PropertyAccessor propertyAccessor, Object defaultVal) {
            return new SafePropertyAccessor(propertyAccessor, defaultVal);
        }

        @Override
        public boolean canRead(@NonNull EvaluationContext context, Object target, @NonNull String name) throws AccessException {
            // Always true, making this accessor the catch-all for any property name SpEL reaches
            // it with.
            return true;
        }

        @Override
        public @NonNull TypedValue read(@NonNull EvaluationContext context, Object target, @NonNull String name) throws AccessException {
            // Only AccessException becomes the default, e.g. a name with neither getter nor field;
            // other runtime errors reach resolveStr, which keeps the text.
            try {
                return delegate.read(context, target, name);
            } catch (AccessException e) {
                if (log.isDebugEnabled()) {
                    log.debug("读取变量异常，返回默认值:{}。name:{},msg:{}", defaultVal, name, e.getMessage());
                }
                return new TypedValue(defaultVal);
            }
        }

        @Override
        public boolean canWrite(@NonNull EvaluationContext context, Object target, @NonNull String name) throws AccessException {
            // Writes pass through unchanged, so assignments in templates get no default handling.
            return delegate.canWrite(context, target, name);
        }

        @Override
        public void write(@NonNull EvaluationContext context, Object target, @NonNull String name, Object newValue) throws AccessException {
            delegate.write(context, target, name, newValue);
        }

        @Override
        public Class<?>[] getSpecificTargetClasses() {
            return delegate.getSpecificTargetClasses();
        }
    }

    public static class SafeMapAccessor extends MapAccessor {

        protected final Object defaultVal;

        public SafeMapAccessor(Object defaultVal) {
            this.defaultVal = defaultVal;
        }

        @Override
        public boolean canRead(@NonNull EvaluationContext context, @Nullable Object target, @NonNull String name)
                throws AccessException {
            // Unlike MapAccessor, claims every key of any Map, so missing keys reach read.
            return target instanceof Map;
        }

        @Override
        public @NonNull TypedValue read(@NonNull EvaluationContext context, @Nullable Object target, @NonNull String name)
                throws AccessException {

            Assert.state(target instanceof Map, "Target must be of type Map");
            Map<?, ?> map = (Map<?, ?>) target;
            Object value = map.get(name);
            // A key present with a null value yields null, not the default: for {a:null}, {{a}} is
            // null and {{b}} is defaultVal.
            if (value == null && !map.containsKey(name)) {
                if (log.isDebugEnabled()) {
                    log.debug("读取变量异常，map key不存在，返回默认值:{}。key:{}", defaultVal, name);
                }
                return new TypedValue(defaultVal);
            }
            return new TypedValue(value);
        }

    }
}
