/*
 * Serializable request carrying message ids and PIX ids as string lists; @Data generates its
 * accessors.
 */
package com.drarenor.athena.agiledataecho.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class EchoQueryBackIdReqDTO implements Serializable {

    /**
     * 调用消息id
     */
    private List<String> messageIds;

    /**
     * PIX ids
     */
    private List<String> pixIds;
}
