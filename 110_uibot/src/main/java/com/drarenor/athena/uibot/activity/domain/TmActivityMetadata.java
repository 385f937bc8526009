/*
 * Carries a single flag telling whether an activity has metadata.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

@Data
public class TmActivityMetadata {

    private Boolean hasMetadata;

}
