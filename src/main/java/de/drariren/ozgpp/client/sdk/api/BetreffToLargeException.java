package de.drariren.ozgpp.client.sdk.api;

/**
 * Thrown by the item builder when a Betreff value exceeds 255 characters.
 */
public class BetreffToLargeException extends ConfidentialMetaDataException {
  public BetreffToLargeException(final String msg) {
    super(msg);
  }
}
