/*
 * Exposes the aam.uri property through the single enum constant Sai, reading it from JaProperty
 * anew on every call.
 */
package com.galritor.agile.biz.drarenor.config.biz;

import com.galritor.agile.framework.core.config.JaProperty;

/**
 * 业务配置，每次读取当前属性
 */
public class DwBizConfig {

    private DwBizConfig() {
    }

    /**
     * 领域服务地址
     */
    public enum AaskDomainConfig {

        Sai;

        public String getAamUri() {
            return JaProperty.get("aam.uri");
        }
    }
}
