package com.drarenor.athena.kg.domain;

import lombok.Data;

@Data
public class ApplicationCustomizedConfig {
}
