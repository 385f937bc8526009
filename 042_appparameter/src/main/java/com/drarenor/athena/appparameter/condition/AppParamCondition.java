/*
 * Decides whether the application-parameter configuration loads. It scans every enumerable
 * property source for keys that start with the merged-apps prefix and end with the enabled suffix,
 * then resolves each key through the environment. It matches if any resolved value is exactly
 * "true", or if the top-level app.param.enabled flag is true. The static helper is also used by
 * the auto-configuration to decide whether the default data source is included.
 */
package com.drarenor.athena.appparameter.condition;

import com.drarenor.athena.appparameter.constants.AppParamConstants;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 应用参数开关自动加载逻辑 判断开关
 * app.param.enabled 或任一 dap.merged.apps.*.app.param.enabled 为 true 时加载相关配置，
 * 否则不进行相关配置加载
 */
public class AppParamCondition implements Condition {

    /**
     * The cast assumes a ConfigurableEnvironment. The toMap merge keeps the first entry when
     * several sources list the same key, and both entries hold the same resolved value anyway. For
     * example, dap.merged.apps.a1.app.param.enabled=true matches with app.param.enabled absent.
     * The values here are compared to lowercase "true" exactly.
     */
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        //获取环境变量
        Environment env = context.getEnvironment();
        //获取dap.merged.apps*.app.param.enabled属性
        Map<String,String> properties = ((ConfigurableEnvironment)env)
                .getPropertySources()
                .stream()
                .filter(ps -> ps instanceof EnumerablePropertySource)
                .map(ps -> ((EnumerablePropertySource<?>) ps))
                .flatMap(ps -> Arrays.stream(ps.getPropertyNames()))
                .filter(name -> name.startsWith(AppParamConstants.DAP_MERGED_PREFIX) && name.endsWith(AppParamConstants.APP_PARAM_ENABLED))
                .collect(Collectors.toMap(name -> name, name -> env.getProperty(name,Boolean.FALSE.toString()), (a, b) -> a));
        //判断配置中是否有其中一个启动应用参数
        boolean appParamEnabled = properties.values().stream().anyMatch(value -> Boolean.TRUE.toString().equals(value));
        //查找app.param.enabled配置
        //如果没有该配置，默认为false
        boolean defaultEnabled = isAppParamEnabled(env);
        //只要有一个启动应用参数，就启动
        return   defaultEnabled || appParamEnabled;
    }
    public static boolean isAppParamEnabled(Environment env) {
        // An absent property falls back to "false". parseBoolean accepts "true" in any letter
        // case.
        return Boolean
                .parseBoolean(env.getProperty(AppParamConstants.APP_PARAM_ENABLED, Boolean.FALSE.toString()));
    }

}
