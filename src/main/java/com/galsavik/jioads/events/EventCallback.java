package com.galsavik.jioads.events;

/**
 * An event callback.
 */
public interface EventCallback {
  /**
   * Receives one event as a type string plus its data string.
   */
  void onEvent(String type, String data);

  /**
   * Receives one error as a code string plus its message.
   */
  void onError(String code, String message);
}
