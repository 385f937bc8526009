/*
 * An empty class with no fields or methods.
 */
package com.drarenor.athena.athena_deployer_service.util;

public class MD5{
}
