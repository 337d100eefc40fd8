package com.norlelio.adapter;

public class AdapterConfigurationException extends Exception {

  /**
   * Creates a new instance with no detail message or cause.
   */
  public AdapterConfigurationException() { }

  /**
   * Creates a new instance with the specified detail message but with no cause.
   *
   * @param message  the detail message.
   */
  public AdapterConfigurationException(String message) {
    super(message);
  }

  /**
   * Creates a new instance with the specified cause but with a null detail
   * message.
   *
   * @param cause    the cause.
   */
  public AdapterConfigurationException(Throwable cause) {
    super(cause);
  }

  /**
   * Creates a new instance with the specified detail message and specified
   * cause.
   *
   * @param message  the detail message.
   * @param cause    the cause.
   */
  public AdapterConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }

}
