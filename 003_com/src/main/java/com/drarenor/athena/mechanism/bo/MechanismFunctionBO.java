package com.drarenor.athena.mechanism.bo;

import lombok.Data;

/**
 * Lombok data class with no fields, so its instances carry nothing.
 */
@Data
public class MechanismFunctionBO {
}
