/*
 * Holds one log record as plain string fields plus a map of custom key/value pairs, which can be
 * filled three ways: the all-argument constructor, the no-argument constructor followed by
 * setters, or the nested builder. The builder keeps its own copy of every field and hands them to
 * the all-argument constructor in `build()`. No value is checked, parsed or converted anywhere.
 * Times, durations and sizes stay as strings, and any field left unset stays null.
 */
package com.drarenor.athena.framework.lmc.meta;

import java.util.Map;

/**
 * <p>
 * lmc的实体类
 * </p>
 */
public class DwLmcEntity {

    /**
     * AppId
     */
    private String appId;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 主机名称
     */
    private String source;
    /**
     * 日志输出时间
     */
    private String time;
    /**
     * 输出日志所在的线程名称
     */
    private String thread;
    /**
     * Appender名称
     */
    private String appender;
    /**
     * 链路信息
     */
    private String traceId;
    /**
     * 跨度
     */
    private String spanId;

    /**
     * 日志级别
     */
    private String level;

    /**
     * 日志名称：logger名称
     */
    private String loggerName;


    /**
     * 节点类型
     */
    private String nodeType;

    /**
     * 日志类型
     */
    private String type;

    /**
     * 节点名称
     */
    private String nodeId;

    /**
     * 每个接口的链路id
     */
    private String currentNodeSpanId;

    /**
     * 耗时
     */
    private String timeConsume;

    /**
     * 参数大小
     */
    private String paramSize;
    /**
     * 自定义日志内容
     */
    private Map<String, String> customContent;

    /**
     * 日志message
     */
    private String message;

    /**
     * 异常（具体日志堆栈信息）
     */
    private String throwable;



    /**
     * Arguments are taken by position, and 18 of the 19 are String, so swapping two of them still
     * compiles but fills the wrong fields. `DwLmcEntityBuilder.build()` depends on this exact
     * order, so reordering parameters here means editing that call too. The map is stored as the
     * same reference that is passed in, with no copy.
     */
    public DwLmcEntity(String appId, String appName, String source, String time, String thread, String appender, String traceId, String spanId, String level, String loggerName, String nodeType, String type, String nodeId, String currentNodeSpanId, String timeConsume, String paramSize, Map<String, String> customContent, String message, String throwable) {
        this.appId = appId;
        this.appName = appName;
        this.source = source;
        this.time = time;
        this.thread = thread;
        this.appender = appender;
        this.traceId = traceId;
        this.spanId = spanId;
        this.level = level;
        this.loggerName = loggerName;
        this.nodeType = nodeType;
        this.type = type;
        this.nodeId = nodeId;
        this.currentNodeSpanId = currentNodeSpanId;
        this.timeConsume = timeConsume;
        this.paramSize = paramSize;
        this.customContent = customContent;
        this.message = message;
        this.throwable = throwable;
    }

    /**
     * Leaves every field null. Callers then fill what they need through the setters below.
     */
    public DwLmcEntity() {
    }


    /**
     * Each call returns a new, empty builder. Because the builder's constructor is
     * package-private, code outside this package must go through this method to get one.
     */
    public static DwLmcEntityBuilder builder() {
        return new DwLmcEntityBuilder();
    }

    /**
     * None of the setters validate their input: null, empty or malformed strings are stored as
     * given, and a later call simply overwrites an earlier one.
     */
    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public void setThread(final String thread) {
        this.thread = thread;
    }

    public void setAppender(final String appender) {
        this.appender = appender;
    }

    public void setTraceId(final String traceId) {
        this.traceId = traceId;
    }

    public void setSpanId(final String spanId) {
        this.spanId = spanId;
    }

    public void setLevel(final String level) {
        this.level = level;
    }

    public void setLoggerName(final String loggerName) {
        this.loggerName = loggerName;
    }

    public void setNodeType(final String nodeType) {
        this.nodeType = nodeType;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setNodeId(final String nodeId) {
        this.nodeId = nodeId;
    }

    public void setCurrentNodeSpanId(final String currentNodeSpanId) {
        this.currentNodeSpanId = currentNodeSpanId;
    }

    public void setTimeConsume(final String timeConsume) {
        this.timeConsume = timeConsume;
    }

    public void setParamSize(final String paramSize) {
        this.paramSize = paramSize;
    }

    /**
     * Keeps the caller's map object rather than a copy, so later changes the caller makes to that
     * map show up in this entity.
     */
    public void setCustomContent(final Map<String, String> customContent) {
        this.customContent = customContent;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setThrowable(final String throwable) {
        this.throwable = throwable;
    }

    /**
     * The getters return the stored values unchanged, or null for anything never set. Nothing is
     * defaulted or derived.
     */
    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    public String getThread() {
        return thread;
    }

    public String getAppender() {
        return appender;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public String getLevel() {
        return level;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getType() {
        return type;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getCurrentNodeSpanId() {
        return currentNodeSpanId;
    }

    public String getTimeConsume() {
        return timeConsume;
    }

    public String getParamSize() {
        return paramSize;
    }

    /**
     * Returns the same map instance the entity holds, so a caller that edits it changes the
     * entity's custom content directly.
     */
    public Map<String, String> getCustomContent() {
        return customContent;
    }

    public String getMessage() {
        return message;
    }

    public String getThrowable() {
        return throwable;
    }


    /**
     * Mirrors every entity field; a field whose method is never called stays null in the built
     * entity. Each setter-style method returns this, so calls can be chained, e.g.
     * `builder().appId("a").level("INFO").build()`. The builder is not reset by `build()`, so it
     * can be reused.
     */
    public static class DwLmcEntityBuilder {
        private String appId;
        private String appName;
        private String source;
        private String time;
        private String thread;
        private String appender;
        private String traceId;
        private String spanId;
        private String level;
        private String loggerName;
        private String nodeType;
        private String type;
        private String nodeId;
        private String currentNodeSpanId;
        private String timeConsume;
        private String paramSize;
        private Map<String, String> customContent;
        private String message;
        private String throwable;

        /**
         * Package-private so that construction outside the package goes through
         * `DwLmcEntity.builder()`.
         */
        DwLmcEntityBuilder() {
        }

        public DwLmcEntityBuilder appId(final String appId) {
            this.appId = appId;
            return this;
        }

        public DwLmcEntityBuilder appName(final String appName) {
            this.appName = appName;
            return this;
        }

        public DwLmcEntityBuilder source(final String source) {
            this.source = source;
            return this;
        }

        public DwLmcEntityBuilder time(final String time) {
            this.time = time;
            return this;
        }

        public DwLmcEntityBuilder thread(final String thread) {
            this.thread = thread;
            return this;
        }

        public DwLmcEntityBuilder appender(final String appender) {
            this.appender = appender;
            return this;
        }

        public DwLmcEntityBuilder traceId(final String traceId) {
            this.traceId = traceId;
            return this;
        }

        public DwLmcEntityBuilder spanId(final String spanId) {
            this.spanId = spanId;
            return this;
        }

        public DwLmcEntityBuilder level(final String level) {
            this.level = level;
            return this;
        }

        public DwLmcEntityBuilder loggerName(final String loggerName) {
            this.loggerName = loggerName;
            return this;
        }

        public DwLmcEntityBuilder nodeType(final String nodeType) {
            this.nodeType = nodeType;
            return this;
        }

        public DwLmcEntityBuilder type(final String type) {
            this.type = type;
            return this;
        }

        public DwLmcEntityBuilder nodeId(final String nodeId) {
            this.nodeId = nodeId;
            return this;
        }

        public DwLmcEntityBuilder currentNodeSpanId(final String currentNodeSpanId) {
            this.currentNodeSpanId = currentNodeSpanId;
            return this;
        }

        public DwLmcEntityBuilder timeConsume(final String timeConsume) {
            this.timeConsume = timeConsume;
            return this;
        }

        public DwLmcEntityBuilder paramSize(final String paramSize) {
            this.paramSize = paramSize;
            return this;
        }

        /**
         * Stores the reference only. If one builder builds two entities, both share this one map,
         * and a change through either entity's getter is visible in the other.
         */
        public DwLmcEntityBuilder customContent(final Map<String, String> customContent) {
            this.customContent = customContent;
            return this;
        }

        public DwLmcEntityBuilder message(final String message) {
            this.message = message;
            return this;
        }

        public DwLmcEntityBuilder throwable(final String throwable) {
            this.throwable = throwable;
            return this;
        }

        /**
         * Passes the collected values to the 19-argument constructor in its declared order.
         * Calling `build()` again creates another entity with the current values, so changing one
         * field between calls gives a second entity that differs only in that field. Adding a
         * field means adding it here, in the constructor, in the builder fields and methods, and
         * in `toString`.
         */
        public DwLmcEntity build() {
            return new DwLmcEntity(appId, appName, source, time, thread, appender, traceId, spanId, level, loggerName, nodeType, type, nodeId, currentNodeSpanId, timeConsume, paramSize, customContent, message, throwable);
        }

        /**
         * Joins the fields with string concatenation, so unset fields print as "null" and the
         * custom map prints in its own `toString` form, e.g. `{k=v}`. The entity class itself does
         * not override `toString`, so this is where field values get rendered as text.
         */
        public String toString() {
            return "DwLmcEntity.DwLmcEntityBuilder(appId=" + this.appId + ", appName=" + this.appName + ", source=" + this.source + ", time=" + this.time + ", thread=" + this.thread + ", appender=" + this.appender + ", traceId=" + this.traceId + ", spanId=" + this.spanId + ", level=" + this.level + ", loggerName=" + this.loggerName + ", nodeType=" + this.nodeType + ", type=" + this.type + ", nodeId=" + this.nodeId + ", currentNodeSpanId=" + this.currentNodeSpanId + ", timeConsume=" + this.timeConsume + ", paramSize=" + this.paramSize + ", customContent=" + this.customContent + ", message=" + this.message + ", throwable=" + this.throwable + ")";
        }
    }
}
