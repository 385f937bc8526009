/*
 * Single-flag holder whose Boolean wrapper stays null when unset, which is distinct from false.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

@Data
public class TmActivityMetadata {

    private Boolean hasMetadata;
}
