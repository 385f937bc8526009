/*
 * Wraps a list of ActivityVO entries in one object, with Lombok supplying the accessors.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import lombok.Data;

import java.util.List;

/**
 * 动作
 */
@Data
public class Activities {
    private List<ActivityVO> activities;
}
