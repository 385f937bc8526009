package com.drarenor.athena.athenadeployer.domain.pageView;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 多语言
 */
@Data
@Accessors(chain = true)
public class Multilingual {

    /**
     * 简体中文
     */
    private String zh_CN;

    /**
     * 繁体中文
     */
    private String zh_TW;

    /**
     * 英文
     */
    private String en_US;
}
