/*
 * Configures Logback directly. init sets log-related system properties, picks a config location,
 * then stops and resets the logger context and reconfigures it from that resource. addFilter
 * attaches a filter to the ROOT logger's appenders, so it belongs after init. The reset drops
 * every appender, which means nothing is logged between reset and configureByResource, and a
 * filter added earlier is lost with its appender.
 */
package com.galritor.agile.framework.core.dapper.log.logback;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.util.COWArrayList;

import com.galritor.agile.framework.core.config.JaSpringProperty;
import com.galritor.agile.framework.core.config.JaSystemProperty;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.reflect.JaReflectUtil;
import com.galritor.agile.framework.core.util.reflect.bean.JaBeanUtil;
import com.galritor.agile.framework.core.util.reflect.clazz.path.migration.JaResourceUtil;

import java.util.Optional;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import org.slf4j.impl.StaticLoggerBinder;

/**
 * 在{@linkplain ContextInitializer} 的configureByResource方法之前不能使用日志了
 */
public class JaLogback {
    private JaLogback() {}

    public static final String KeyLocation = "ja.log.logback.location";

    /**
     * One filter instance is created and shared by every ROOT appender that lacks a filter of
     * exactly this class; subclasses do not count. The lists are reached through Logback's
     * non-public aai, appenderList, fai and filterList fields, so a Logback that renames them
     * breaks this method.
     */
    public static void addFilter(Class<? extends Filter> filterClass) {
        //增加一个过滤器
        Filter traceIdFilter = (Filter) JaBeanUtil.newInstance(filterClass);

        LoggerContext loggerContext = (LoggerContext) StaticLoggerBinder.getSingleton().getLoggerFactory();
        loggerContext.getLoggerList();
        //ROOT logger
        ch.qos.logback.classic.Logger logger = loggerContext.getLogger("ROOT");
        Object aai = JaReflectUtil.getFieldValue(logger, "aai");
        COWArrayList<Appender<?>> appenderList = (COWArrayList) JaReflectUtil.getFieldValue(aai, "appenderList");
        Consumer<Appender<?>> consumer = appender -> {
            Object fai = JaReflectUtil.getFieldValue(appender, "fai");
            COWArrayList<Filter<?>> filterList = (COWArrayList) JaReflectUtil.getFieldValue(fai, "filterList");
            //取消重复添加
            boolean isExist = false;
            for (Filter<?> filter : filterList) {
                if (filter.getClass().equals(filterClass)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                filterList.add(traceIdFilter);
            }
        };
        appenderList.forEach(consumer);

    }


    /**
     * 设置日志相关的系统属性，并按配置的location重新初始化logback
     */
    @SneakyThrows
    public static void init() {
        // These are set before the Logback XML is loaded below, so that file can refer to them.
        JaSystemProperty.putByEnv("log_path", "ja.log.path", ".logs");
        JaSystemProperty.putByEnv("info_maxFileSize", "ja.log.info.maxFileSize", "1GB");
        JaSystemProperty.putByEnv("info_maxHistory", "ja.log.info.maxHistory",  "90");
        JaSystemProperty.putByEnv("info_totalSizeCap", "ja.log.info.totalSizeCap",  "10GB");
        JaSystemProperty.putByEnv("error_maxFileSize", "ja.log.error.maxFileSize",  "1GB");
        JaSystemProperty.putByEnv("error_maxHistory", "ja.log.error.maxHistory", "90");
        JaSystemProperty.putByEnv("error_totalSizeCap", "ja.log.error.totalSizeCap", "5GB");

        // Lookup order: Spring's logging.config, then ja.log.logback.location from Spring
        // properties, the environment, then system properties; the first non-empty value wins.
        String location = JaSpringProperty.get("logging.config");
        if (JaStringUtil.isSafeEmpty(location)) location = JaSpringProperty.get(JaLogback.KeyLocation);
        if (JaStringUtil.isSafeEmpty(location)) location = System.getenv().get(JaLogback.KeyLocation);
        if (JaStringUtil.isSafeEmpty(location)) location = System.getProperty(JaLogback.KeyLocation);

        LoggerContext context = (LoggerContext) StaticLoggerBinder.getSingleton().getLoggerFactory();
        //停止并重置已有的logback配置
        context.stop();
        context.reset();
        // Stores an object under the key Spring Boot's logging system checks to tell that the
        // context is already set up.
        context.putObject("org.springframework.boot.logging.LoggingSystem", new Object());
        //location为null时使用classpath:logback-jugg.xml
        new ContextInitializer(context).configureByResource(JaResourceUtil.getURL(Optional.ofNullable(location).orElse("classpath:logback-jugg.xml")));
    }
}
