/*
 * Data holder pairing a name with an Integer count.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

@Data
public class CountItemData {

    private String name;

    private Integer count;
}
