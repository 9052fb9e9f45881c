/*
 * Thrown by the item builder when an Absender value exceeds 128 characters.
 */
package de.drariren.ozgpp.client.sdk.api;

public class AbsenderToLargeException extends ConfidentialMetaDataException {
  public AbsenderToLargeException(final String msg) {
    super(msg);
  }
}
