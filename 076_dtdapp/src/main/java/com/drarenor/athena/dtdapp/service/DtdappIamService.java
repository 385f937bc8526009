/*
 * Spring service bean with no members.
 */
package com.drarenor.athena.dtdapp.service;

import org.springframework.stereotype.Service;

@Service
public class DtdappIamService {
}
