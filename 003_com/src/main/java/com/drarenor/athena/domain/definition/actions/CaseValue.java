/*
 * Declares a type with no fields or methods; SwitchBox holds a list of its instances as case
 * values.
 */
package com.drarenor.athena.domain.definition.actions;

public class CaseValue {
}
