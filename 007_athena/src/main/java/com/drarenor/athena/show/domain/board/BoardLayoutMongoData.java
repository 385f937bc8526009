package com.drarenor.athena.show.domain.board;

import lombok.Data;

@Data
public class BoardLayoutMongoData {
}
