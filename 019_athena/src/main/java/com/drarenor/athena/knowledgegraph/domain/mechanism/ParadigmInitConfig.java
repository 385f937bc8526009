/*
 * Groups an app code, paradigm code and version with an onlyInitAppComponent flag, which is a
 * boxed Boolean and so may be null.
 */
package com.drarenor.athena.knowledgegraph.domain.mechanism;

import lombok.Data;

@Data
public class ParadigmInitConfig {

    /**
     * 應用代號
     */
    private String appCode;

    /**
     * 範式代號
     * e.g. DM, CS
     */
    private String paradigmCode;

    /**
     * 版本號
     */
    private String version;

    /**
     * 僅初始化應用元件
     */
    private Boolean onlyInitAppComponent;

}
