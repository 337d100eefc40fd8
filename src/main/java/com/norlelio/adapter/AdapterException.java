package com.norlelio.adapter;

public class AdapterException extends Exception {

  /**
   * Creates a new instance with no detail message or cause.
   */
  public AdapterException() { }

  /**
   * Creates a new instance with the specified detail message but with no cause.
   *
   * @param message  the detail message.
   */
  public AdapterException(String message) {
    super(message);
  }

  /**
   * Creates a new instance with the specified cause but with a null detail
   * message.
   *
   * @param cause    the cause.
   */
  public AdapterException(Throwable cause) {
    super(cause);
  }

  /**
   * Creates a new instance with the specified detail message and specified
   * cause.
   *
   * @param message  the detail message.
   * @param cause    the cause.
   */
  public AdapterException(String message, Throwable cause) {
    super(message, cause);
  }

}
