package com.drarenor.athena.knowledgegraph.domain.digitalstaff;

import lombok.Data;

@Data
public class DigitalStaff {
}
