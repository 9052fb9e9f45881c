package de.drariren.ozgpp.messagelibrary;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The kinds of payload in a message and their payload ids.
 */
@AllArgsConstructor
public enum PayloadTypes {
  LETTER_BODY("LetterBody"),
  STRUCTURED_DATA("StructuredData"),
  ATTACHMENT("Attachment"),
  CONFIDENTIAL_META_DATA("ConfidentialMetaData");

  @Getter
  private final String id;

  /**
   * The id of the n-th payload of this kind, for kinds that occur more than once in a message.
   */
  public String createId(int n) {
    return id + "-" + n;
  }
}
