/*
 * Declares an empty class with no fields or methods, holding no state.
 */
package com.drarenor.athena.agiledataquery.domain.struct;

public class Rule {

}
