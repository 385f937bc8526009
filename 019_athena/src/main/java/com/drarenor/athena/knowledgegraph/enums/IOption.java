/*
 * Option contract: an implementer exposes one Serializable key through getValue.
 */
package com.drarenor.athena.knowledgegraph.enums;

import java.io.Serializable;

public interface IOption<Key extends Serializable> {
    Key getValue();
}
