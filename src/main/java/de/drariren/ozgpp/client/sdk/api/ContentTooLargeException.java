package de.drariren.ozgpp.client.sdk.api;

/**
 * A LetterBodyException subtype that carries only a message.
 */
public class ContentTooLargeException extends LetterBodyException {
  public ContentTooLargeException(final String msg) {
    super(msg);
  }
}
