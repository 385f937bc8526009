/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.drarenor.athena.dto;

public class BusinessDto {

}
