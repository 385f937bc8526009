/*
 * Approval entry: a key plus the TmAction list submitted under it.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;

import lombok.Data;

@Data
public class TmApproval {
    private String key;
    private List<TmAction> submits;
}
