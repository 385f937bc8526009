/*
 * Two JS expression kinds; name() returns the lower-camel spellings exactly as written.
 */
package com.drarenor.athena.mechanism.common;


public enum JsExpressionType {

    currentControl, taskData;
}
