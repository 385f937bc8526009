/*
 * Holds one Boolean flag, so an absent probe stays null rather than false.
 */
package com.drarenor.athena.agiledataecho.dto;

import lombok.Data;

@Data
public class UserDefineHabitualDTO {
    private Boolean probe;
}
