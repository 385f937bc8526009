package com.drarenor.athena.mechanism.common;

import lombok.Data;

@Data
public class AttachmentType {
}
