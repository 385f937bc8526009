/*
 * Names an approval together with its type, as two plain string properties.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

@Data
public class TmApproval {

    private String type;

    private String name;
}
