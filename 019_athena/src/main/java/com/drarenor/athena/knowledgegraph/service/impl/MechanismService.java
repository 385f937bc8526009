package com.drarenor.athena.knowledgegraph.service.impl;

import org.springframework.stereotype.Service;

@Service
public class MechanismService {
}
