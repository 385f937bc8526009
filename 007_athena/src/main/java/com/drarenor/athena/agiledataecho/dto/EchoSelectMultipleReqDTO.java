/*
 * Request pairing one message id, which reads 0 when unset, with string-keyed selection maps.
 */
package com.drarenor.athena.agiledataecho.dto;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EchoSelectMultipleReqDTO {

    private long messageId;

    /**
     * 多选回显内容
     */
    private List<Map<String,Object>> selectMultiple;
}
