/*
 * Request body holding a batch size that defaults to 50 when not set; setters return this for
 * chaining.
 */
package com.drarenor.athena.dtdapp.pojo.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class InitEmployeeInfoReqDTO implements Serializable {
    /**
     * 批量大小
     */
    private Integer batchSize = 50;
}
