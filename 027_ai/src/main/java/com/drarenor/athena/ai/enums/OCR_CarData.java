/*
 * Payload for OCR_Car requests: an image plus two detection options, all held as strings.
 */
package com.drarenor.athena.ai.enums;

import lombok.Data;

@Data
public class OCR_CarData {
    public String image;
    public String multi_detect;
    public String multi_scale;
}
