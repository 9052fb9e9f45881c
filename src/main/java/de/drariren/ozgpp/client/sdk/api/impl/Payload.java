package de.drariren.ozgpp.client.sdk.api.impl;

import java.io.InputStream;

import lombok.Builder;
import lombok.Getter;

/**
 * The Class Payload.
 */
@Getter
@Builder
public class Payload
{

  /**
   * The Enum ContentTypeCode.
   */
  public enum ContentTypeCode
  {

    /** The pdf. */
    PDF("application/pdf"),
    /** The xml. */
    XML("text/xml"),
    /** The plain. */
    PLAIN("text/plain");

    /** The type code. */
    public final String typeCode;

    /**
     * Instantiates a new content type code.
     *
     * @param typeCode the type code
     */
    ContentTypeCode(String typeCode)
    {
      // This MIME string is written as the ContentTypeCode of the payload and, when encrypted, as
      // the MimeType of the EncryptedData element.
      this.typeCode = typeCode;
    }

  }

  /** The id. */
  private String id;

  /** The content type. */
  private ContentTypeCode contentType;

  /** The content. */
  private InputStream content;

  /** The compressed. */
  @Builder.Default
  private boolean compressed = false;
}
