package com.drarenor.athena.executionengine.core.container;

import lombok.Data;

/**
 * Shared state of definition conversions; the sample holds no convertor that fills it.
 */
@Data
public class PocContext {
}
