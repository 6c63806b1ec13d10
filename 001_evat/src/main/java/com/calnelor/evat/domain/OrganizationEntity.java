/*
 * Serializable holder of five string fields; Lombok @Data generates getters, setters, equals,
 * hashCode and toString.
 */
package com.calnelor.evat.domain;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrganizationEntity implements Serializable {

  private String jvCode;

  private String companyCode;

  private String taxName;

  private String taxNo;

  private String store;

}
