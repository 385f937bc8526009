/*
 * Empty class with no fields or methods.
 */
package com.drarenor.athena.executionengine.trans.pojo.element;

public class ChooseColumnElement {
}
