/*
 * Pairs a name with its count as two Lombok-generated properties.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

@Data
public class CountItemData {

    private String name;

    private Integer count;
}
