package com.drarenor.athena.semc.proxy.aim.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class MessageBatchUserDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
