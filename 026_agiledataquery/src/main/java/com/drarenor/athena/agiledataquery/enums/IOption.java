/*
 * Options that expose a serializable key through a single getValue accessor.
 */
package com.drarenor.athena.agiledataquery.enums;

import java.io.Serializable;

public interface IOption<Key extends Serializable> {
    Key getValue();
}
