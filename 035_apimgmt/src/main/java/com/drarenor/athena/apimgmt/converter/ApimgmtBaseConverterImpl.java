/*
 * Concrete base converter relying entirely on the interface's default methods.
 */
package com.drarenor.athena.apimgmt.converter;

public class ApimgmtBaseConverterImpl implements ApimgmtBaseConverter {

}
