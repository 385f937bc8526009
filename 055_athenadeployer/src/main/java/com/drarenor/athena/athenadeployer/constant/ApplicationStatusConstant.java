/*
 * Four int status codes, 1 to 4, and zero matches none of them.
 */
package com.drarenor.athena.athenadeployer.constant;

public interface ApplicationStatusConstant {

    int EMPTY = 1;

    int ONLY_TEST = 2;

    int ONLY_PROD = 3;

    int TEST_PROD = 4;
}
