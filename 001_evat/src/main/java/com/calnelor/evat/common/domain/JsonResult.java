/*
 * Generic response envelope built only through static factories that all funnel into of(); success
 * is judged purely by code equal to "0".
 */
package com.calnelor.evat.common.domain;

import lombok.Data;

/**
 * 接口统一返回结果，code 为 "0" 表示成功
 */
@Data
public class JsonResult<T> {

  public static final String SUCCESS = "0";

  public static final String FAIL = "1";

  private String code;

  private String message;

  private T data;

  public static <T> JsonResult<T> ok() {
    return ok("成功");
  }

  public static <T> JsonResult<T> ok(String message) {
    return of(SUCCESS, message, null);
  }

  public static <T> JsonResult<T> data(T data) {
    return of(SUCCESS, "成功", data);
  }

  public static <T> JsonResult<T> error() {
    return error("失败");
  }

  public static <T> JsonResult<T> error(String message) {
    return error(FAIL, message);
  }

  /**
   * Accepts any code, and anything other than "0" makes isSuccess false. Passing SUCCESS here
   * yields a successful result with no data.
   */
  public static <T> JsonResult<T> error(String code, String message) {
    return of(code, message, null);
  }

  private static <T> JsonResult<T> of(String code, String message, T data) {
    JsonResult<T> result = new JsonResult<>();
    result.setCode(code);
    result.setMessage(message);
    result.setData(data);
    return result;
  }

  public boolean isSuccess() {
    return SUCCESS.equals(code);
  }

  public boolean isFail() {
    // A null code, as on a result built with the no-arg constructor, counts as failure.
    return !isSuccess();
  }
}
