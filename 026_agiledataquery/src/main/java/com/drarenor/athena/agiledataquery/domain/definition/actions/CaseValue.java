package com.drarenor.athena.agiledataquery.domain.definition.actions;

/**
 * Switch Box Branch
 *
 */
public class CaseValue {
}
