/*
 * Holds the pool settings. Core size, maximum size, keep-alive and queue size come from @Value
 * with defaults 50, 200, 60 and 1000, and the class is also bound under the prefix
 * dynamic.thread-pool through its setters. timeOut has no @Value, and init gives it 60000 ms if
 * nothing set it. DynamicThreadPool reads these getters when building the pool and passes core and
 * maximum to JaProperty when it reads sizes again. equals, hashCode and toString cover all five
 * fields.
 */
package com.drarenor.athena.atmc.core.concurrent.pool;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@EnableConfigurationProperties
@ConfigurationProperties(prefix = "dynamic.thread-pool")
public class DynamicThreadPoolConfig {
    @Value("${dynamic.threadPool.coreSize:50}")
    private Integer coreSize;
    @Value("${dynamic.threadPool.maxSize:200}")
    private Integer maxSize;
    /**
     * DynamicThreadPool reads this as seconds.
     */
    @Value("${dynamic.threadPool.keepAliveTime:60}")
    private Long keepAliveTime;
    /**
     * Sets both the work queue's bound and the pool bean's warning capacity.
     */
    @Value("${dynamic.threadPool.queueSize:1000}")
    private Integer queueSize;

    //单位毫秒
    private Long timeOut;

    //默认60s
    private static final Long DEFAULT_TIMEOUT = 1*60*1000L;

    @PostConstruct
    public void init(){
        if(this.timeOut == null){
            this.timeOut = DEFAULT_TIMEOUT;
        }
    }

    public Integer getCoreSize() {
        return coreSize;
    }

    public Integer getMaxSize() {
        return maxSize;
    }

    public Long getKeepAliveTime() {
        return keepAliveTime;
    }

    public Integer getQueueSize() {
        return queueSize;
    }

    public Long getTimeOut() {
        return timeOut;
    }

    public void setCoreSize(final Integer coreSize) {
        this.coreSize = coreSize;
    }

    public void setMaxSize(final Integer maxSize) {
        this.maxSize = maxSize;
    }

    public void setKeepAliveTime(final Long keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
    }

    public void setQueueSize(final Integer queueSize) {
        this.queueSize = queueSize;
    }

    public void setTimeOut(final Long timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DynamicThreadPoolConfig)) return false;
        final DynamicThreadPoolConfig other = (DynamicThreadPoolConfig) o;
        // canEqual lets a subclass refuse equality so that a.equals(b) and b.equals(a) agree. Each
        // field is then compared null-safely, and two nulls count as equal.
        if (!other.canEqual((Object) this)) return false;
        final Object this$coreSize = this.getCoreSize();
        final Object other$coreSize = other.getCoreSize();
        if (this$coreSize == null ? other$coreSize != null : !this$coreSize.equals(other$coreSize)) return false;
        final Object this$maxSize = this.getMaxSize();
        final Object other$maxSize = other.getMaxSize();
        if (this$maxSize == null ? other$maxSize != null : !this$maxSize.equals(other$maxSize)) return false;
        final Object this$keepAliveTime = this.getKeepAliveTime();
        final Object other$keepAliveTime = other.getKeepAliveTime();
        if (this$keepAliveTime == null ? other$keepAliveTime != null : !this$keepAliveTime.equals(other$keepAliveTime))
            return false;
        final Object this$queueSize = this.getQueueSize();
        final Object other$queueSize = other.getQueueSize();
        if (this$queueSize == null ? other$queueSize != null : !this$queueSize.equals(other$queueSize)) return false;
        final Object this$timeOut = this.getTimeOut();
        final Object other$timeOut = other.getTimeOut();
        if (this$timeOut == null ? other$timeOut != null : !this$timeOut.equals(other$timeOut)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DynamicThreadPoolConfig;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result*59 plus its hash, or 43 for null. With all five fields
        // null, the steps give 102, 6061, 357642, 21100921 and finally 1244954382.
        final int PRIME = 59;
        int result = 1;
        final Object $coreSize = this.getCoreSize();
        result = result * PRIME + ($coreSize == null ? 43 : $coreSize.hashCode());
        final Object $maxSize = this.getMaxSize();
        result = result * PRIME + ($maxSize == null ? 43 : $maxSize.hashCode());
        final Object $keepAliveTime = this.getKeepAliveTime();
        result = result * PRIME + ($keepAliveTime == null ? 43 : $keepAliveTime.hashCode());
        final Object $queueSize = this.getQueueSize();
        result = result * PRIME + ($queueSize == null ? 43 : $queueSize.hashCode());
        final Object $timeOut = this.getTimeOut();
        result = result * PRIME + ($timeOut == null ? 43 : $timeOut.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints all five fields, timeOut included, in declaration order.
        return "DynamicThreadPoolConfig(coreSize=" + this.getCoreSize() + ", maxSize=" + this.getMaxSize() + ", keepAliveTime=" + this.getKeepAliveTime() + ", queueSize=" + this.getQueueSize() + ", timeOut=" + this.getTimeOut() + ")";
    }
}
