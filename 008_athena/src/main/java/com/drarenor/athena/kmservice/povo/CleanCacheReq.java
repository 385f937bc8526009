/*
 * Lombok-generated data holder carrying a clean type plus tenant and pattern lists.
 */
package com.drarenor.athena.kmservice.povo;

import lombok.Data;

import java.util.List;

@Data
public class CleanCacheReq {

    private Integer cleanType;

    private List<String> tenants;

    private List<String> patterns;

}
