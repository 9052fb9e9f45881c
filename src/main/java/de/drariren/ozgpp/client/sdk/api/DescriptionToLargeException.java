package de.drariren.ozgpp.client.sdk.api;

/**
 * Thrown by AttachmentBuilder.validate when a description exceeds 50 characters.
 */
public class DescriptionToLargeException extends AttachmentException {
  public DescriptionToLargeException(final String msg) {
    super(msg);
  }
}
