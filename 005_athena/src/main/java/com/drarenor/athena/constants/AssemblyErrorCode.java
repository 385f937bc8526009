/*
 * Numeric assembly error codes: 300xx general, 301xx designer, 302xx solution.
 */
package com.drarenor.athena.constants;

public interface AssemblyErrorCode {
    int NAME_CODE_NOT_UNIQUE = 30000;
    int NOT_DRAFT = 30001;
    int INVALID_PARAM = 30002;
    int DESIGNER_NOT_EXIST = 30101;
    int SOLUTION_NOT_EXIST = 30201;
}
