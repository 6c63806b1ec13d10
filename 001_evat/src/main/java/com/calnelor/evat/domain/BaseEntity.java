/*
 * Serializable base type that declares no fields of its own.
 */
package com.calnelor.evat.domain;

import java.io.Serializable;

public class BaseEntity implements Serializable {

  /**
   * A fixed version ID keeps serialized forms compatible when the class is recompiled.
   */
  private static final long serialVersionUID = 1L;

}
