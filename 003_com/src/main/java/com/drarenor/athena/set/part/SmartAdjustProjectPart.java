package com.drarenor.athena.set.part;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Adds no fields, and equality ignores the TaskCardPart fields.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SmartAdjustProjectPart extends TaskCardPart {
}
