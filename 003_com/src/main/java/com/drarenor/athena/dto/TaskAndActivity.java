/*
 * Pairs one domain.core Task with one domain.core Activity.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.Task;
import lombok.Data;

@Data
public class TaskAndActivity {

    private Task task;

    private Activity activity;
}
