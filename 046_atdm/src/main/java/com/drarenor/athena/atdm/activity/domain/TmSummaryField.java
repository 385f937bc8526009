/*
 * Pairs a field name with the title that goes with it.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

@Data
public class TmSummaryField {

    private String name;

    private String title;
}
