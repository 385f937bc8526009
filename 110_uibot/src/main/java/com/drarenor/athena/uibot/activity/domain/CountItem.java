/*
 * Pairs a display type string with a list of CountItemData entries, with Lombok accessors.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class CountItem {

    private String showType;
    private List<CountItemData> data;

}
