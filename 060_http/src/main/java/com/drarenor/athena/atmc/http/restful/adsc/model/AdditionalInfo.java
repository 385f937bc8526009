/*
 * Serializable holder for extra query settings. Lombok @Data generates the accessors, and the
 * select-all flag starts as false.
 */
package com.drarenor.athena.atmc.http.restful.adsc.model;

import com.drarenor.athena.atmc.http.domain.DataSourceSetDTO;
import lombok.Data;

import java.io.Serializable;

@Data
public class AdditionalInfo implements Serializable {

    private DataSourceSetDTO queryDataSource;//出参处理参数

    private Boolean isSelectAll = false;//是否全选

}
