/*
 * Pairs a key with a script, using Lombok getters and setters only; without equals or hashCode,
 * instances compare by identity.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OpenWindowReturnFieldDTO {

    /**
     * 参数key的名
     */
    private String key;

    /**
     * spel脚本
     */
    private String valueScript;

}
