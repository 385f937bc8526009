/*
 * Holds only a composition identifier string.
 */
package com.drarenor.athena.kg.activity;

import lombok.Data;

@Data
public class ActivityComposition {

    private String compositionId;
}
