/*
 * Mutable runtime copy of the Dapper tracing switches, built by converter or the builder, plus a
 * thread-local slot that holds one policy per thread.
 */
package com.galritor.agile.framework.core.dapper.meta;

import com.galritor.agile.framework.core.dapper.alarm.meta.JaAlarmTypeEnum;
import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Runtime form of {@link Dapper}.
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DapperAnnotation {

    /**
     * Every switch on and no alarm skipped, the same as an annotation left at all its defaults.
     */
    public static final DapperAnnotation InstanceDefault = DapperAnnotation.builder().build();

    /**
     * Differs from the default instance only in skip.
     */
    public static final DapperAnnotation InstanceSkip = DapperAnnotation.builder().skip(true).build();

    /**
     * Policy of the entry span for the whole call chain of this thread.
     */
    private static final JaThreadLocal<DapperAnnotation> ChainThreadLocal = new JaThreadLocal<>();

    /**
     * Not marked Builder.Default, so the builder leaves it false unless it is set.
     */
    private boolean skip;

    @Builder.Default
    private boolean handleRequest = true;

    @Builder.Default
    private boolean handleRequestArgs = true;

    @Builder.Default
    private boolean handleResponse = true;

    @Builder.Default
    private boolean handleResponseArgs = true;

    @Builder.Default
    private boolean handleResponseThrowable = true;

    /**
     * Without Builder.Default the builder would ignore these initializers, leaving the true flags
     * false and this array null.
     */
    @Builder.Default
    private JaAlarmTypeEnum[] skipAlarm = new JaAlarmTypeEnum[0];

    public static JaThreadLocal<DapperAnnotation> getChainThreadLocal() {
        return ChainThreadLocal;
    }

    /**
     * Replaces any policy this thread already holds; clearing it goes through getChainThreadLocal.
     */
    public static void setChainDapperAnnotation(DapperAnnotation dapperAnnotation) {
        ChainThreadLocal.set(dapperAnnotation);
    }

    /**
     * Copies all seven attributes, so the result can be changed without touching the annotation.
     */
    public static DapperAnnotation converter(Dapper dapper) {
        return DapperAnnotation.builder()
                .skip(dapper.skip())
                .handleRequest(dapper.handleRequest())
                .handleRequestArgs(dapper.handleRequestArgs())
                .handleResponse(dapper.handleResponse())
                .handleResponseArgs(dapper.handleResponseArgs())
                .handleResponseThrowable(dapper.handleResponseThrowable())
                .skipAlarm(dapper.skipAlarm())
                .build();
    }
}
