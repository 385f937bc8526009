/*
 * Groups business-key detail entries with a query code and type; Lombok generates accessors.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.List;

import lombok.Data;

@Data
public class BusinessKeyDTO {
    private List<BusinessKeyDetailDTO> bkInfo;
    private String queryCode;
    private String type;
}
