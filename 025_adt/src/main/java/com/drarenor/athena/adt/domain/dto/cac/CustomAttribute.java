/*
 * Empty package-private class with no fields or methods, so it carries no data.
 */
package com.drarenor.athena.adt.domain.dto.cac;

class CustomAttribute {
}
