/*
 * Holds the ChatBI and SEMC base URLs from configuration; each is empty when unset, and Lombok
 * generates the accessors.
 */
package com.drarenor.athena.adt.app.env;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 外部服务地址: ChatBI(问题识别与报告) 与 SEMC(消息)
 */
@Data
@Component
public class AdtEnvProperties {

    @Value("${chatbi.url:}")
    private String chatBIUrl;

    @Value("${semc.url:}")
    private String semcUrl;
}
