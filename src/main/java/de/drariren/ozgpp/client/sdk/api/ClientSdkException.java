package de.drariren.ozgpp.client.sdk.api;

/**
 * Unchecked base of the SDK's validation exceptions, with or without a wrapped cause.
 */
public class ClientSdkException extends RuntimeException {
  public ClientSdkException(final String msg, final Throwable cause) {
    super(msg, cause);
  }

  public ClientSdkException(final String msg) {
    super(msg);
  }
}
