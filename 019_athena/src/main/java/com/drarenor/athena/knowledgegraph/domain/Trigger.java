/*
 * Holds a trigger's schedule fields as plain strings and integers; Lombok generates the accessors,
 * and Spring Data's Id annotation marks the id.
 */
package com.drarenor.athena.knowledgegraph.domain;

import lombok.Data;
import org.springframework.data.annotation.Id;

@Data
public class Trigger {
    @Id
    private String id;

    private String start_time;

    private Integer repeat_type;

    private Integer frequency;

    private Integer weekly;

    private String byday;

    private Integer monthly;

    private Integer bymonthday;

    private String byweeklyday;
}
