/*
 * Holds a query data-source set and a select-all flag.
 */
package com.drarenor.athena.atmc.application.dto.response.adsc;

import java.io.Serializable;

import lombok.Data;

@Data
public class AdditionalInfoResp implements Serializable {
    private DataSourceSetResp queryDataSource;
    /**
     * Starts false rather than null.
     */
    private Boolean isSelectAll = false;
}
