/*
 * Pairs a show type string with its list of count data entries.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class CountItem {
    private String showType;
    private List<CountItemData> data;
}
