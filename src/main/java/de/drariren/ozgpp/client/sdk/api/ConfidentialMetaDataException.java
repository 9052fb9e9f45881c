package de.drariren.ozgpp.client.sdk.api;

/**
 * Unchecked, message-only parent of the Absender, Aktenzeichen and Betreff length exceptions. It
 * is also thrown directly for duplicate item codes.
 */
public class ConfidentialMetaDataException extends ClientSdkException {
  public ConfidentialMetaDataException(final String msg) {
    super(msg);
  }
}
