/*
 * Declares an empty public class named Main, holding no members.
 */
package com.drarenor.athena.ai.generate.tools.e10;

public class Main {
}
