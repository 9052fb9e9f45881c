package de.drariren.ozgpp.client.sdk.api;

/**
 * Unchecked, message-only parent of DescriptionToLargeException in the ClientSdkException
 * hierarchy.
 */
public class AttachmentException extends ClientSdkException {
  public AttachmentException(final String msg) {
    super(msg);
  }
}
