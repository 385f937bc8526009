/*
 * Has no fields, and is separate from the Application class in the parent domain package.
 */
package com.drarenor.athena.athenadeployer.domain.application;

import lombok.Data;

@Data
public class Application {
}
