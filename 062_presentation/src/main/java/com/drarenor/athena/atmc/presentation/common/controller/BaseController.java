/*
 * Declares an empty public base class with no members or behavior.
 */
package com.drarenor.athena.atmc.presentation.common.controller;

public class BaseController {
}
