/*
 * Serializable response whose only field lists PIX ids as string-keyed maps; @Data generates
 * accessors.
 */
package com.drarenor.athena.agiledataecho.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EchoQueryBackIdResDTO implements Serializable {


    /**
     * pix id
     * 根据调用消息id查询出的pixId
     */
    private List<Map<String, Object>> pixIds;
}
