/*
 * Hibernate entity mapped to the error_summary table, with an identity-generated id and Lombok
 * accessors; it is looked up by code and carries the cause text in three locales.
 */
package com.drarenor.athena.itsys.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

@Data
@Entity
@Table(name = "error_summary")
public class ErrorSummary {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String code;

    private String appId;

    private String causeZhTw;

    private String causeZhCn;

    private String causeEnUs;
}
