/*
 * HTTP activity widget variant for ESP, inheriting httpConfig unchanged.
 */
package com.drarenor.athena.mechanism.widgets.activity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class EspActivityWidget extends HttpActivityWidget {
}
