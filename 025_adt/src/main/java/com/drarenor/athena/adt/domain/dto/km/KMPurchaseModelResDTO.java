package com.drarenor.athena.adt.domain.dto.km;

import lombok.Data;

@Data
public class KMPurchaseModelResDTO {
}
