/*
 * Field-less data class, so every instance equals every other instance.
 */
package com.drarenor.athena.agiledataecho.domain;

import lombok.Data;

@Data
public class EocDirectEmployeeDTO {
}
