/*
 * Thrown by the item builder when an Aktenzeichen value exceeds 60 characters.
 */
package de.drariren.ozgpp.client.sdk.api;

public class AktenzeichenToLargeException extends ConfidentialMetaDataException {
  public AktenzeichenToLargeException(final String msg) {
    super(msg);
  }
}
