/*
 * A code and name pair, returned as a list by KmServiceImpl.queryKmPurchaseList.
 */
package com.drarenor.athena.adt.domain.dto.km;

import lombok.Data;

@Data
public class KMPurchaseModelResDTO {

    private String code;

    private String name;
}
