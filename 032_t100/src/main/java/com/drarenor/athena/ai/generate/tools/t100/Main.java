/*
 * Declares an empty class with no fields or methods.
 */
package com.drarenor.athena.ai.generate.tools.t100;

public class Main {

}
