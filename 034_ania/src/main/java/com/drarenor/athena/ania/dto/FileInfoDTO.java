/*
 * Holds a file number in the snake_case field file_no.
 */
package com.drarenor.athena.ania.dto;

import lombok.Data;

@Data
public class FileInfoDTO {
    private String file_no;
}
