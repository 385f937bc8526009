/*
 * Carries one ApplicationCustomConfig on top of what BusinessDto holds; Lombok's equality ignores
 * superclass fields.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.mongodb.domain.appCustomConfig.ApplicationCustomConfig;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class ApplicationCustomizedConfigBusinessDto extends BusinessDto {

    private ApplicationCustomConfig applicationCustomConfig;

}
