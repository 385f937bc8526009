package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class TaskAndActivity {

    private Object activity;
}
