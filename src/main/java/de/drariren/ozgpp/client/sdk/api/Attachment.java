/*
 * Turns a PDF stream into an attachment payload and builds a matching metadata entry that carries
 * the same payload id. ConfidentialMetaData later collects these entries through getMetaData. The
 * builder checks the lengths of name and description before the constructor runs. The constructor
 * takes a BuilderState, which supplies the attachment number used to form the id.
 */
package de.drariren.ozgpp.client.sdk.api;

import de.drariren.ozgpp.client.sdk.api.impl.BuilderState;
import de.drariren.ozgpp.client.sdk.api.impl.Payload;
import de.drariren.ozgpp.client.sdk.api.impl.XheUtil;
import de.drariren.ozgpp.message.ConfidentialMetaDataItemType;
import de.drariren.ozgpp.messagelibrary.PayloadTypes;

import java.io.InputStream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

public class Attachment extends MessagePayloadBase {

  /**
   * A description of exactly 50 characters passes. One of 51 makes validate throw
   * DescriptionToLargeException.
   */
  private static final int MAX_LENGTH_DESCRIPTION = 50;

  private static final int MAX_LENGTH_NAME = 255;

  @Getter
  @AllArgsConstructor
  public static class AttachmentConfidentialMetaData {
    /**
     * The getter is package-private, so ConfidentialMetaData in this package can unwrap the raw
     * item type while outside callers see only the wrapper.
     */
    @Getter(AccessLevel.PACKAGE)
    private final ConfidentialMetaDataItemType payloadAttributes;
  }

  private final AttachmentConfidentialMetaData metaData;

  public AttachmentConfidentialMetaData getMetaData() {
    return metaData;
  }

  @Builder(builderClassName = "AttachmentBuilder")
  public Attachment(final BuilderState internal,
      final InputStream pdfDocument,
      final String name,
      final String description,
      final boolean compressed) {
    // The id comes from PayloadTypes.ATTACHMENT applied to the number that the shared BuilderState
    // hands out for this attachment.
    super(internal,
        Payload.builder()
            .compressed(compressed)
            .content(pdfDocument)
            .contentType(Payload.ContentTypeCode.PDF)
            .id(PayloadTypes.ATTACHMENT.createId(internal.nextAttachmentId()))
            .build());
    // This reads the payload id only after the superclass constructor has stored the payload, so
    // the metadata entry refers to this exact payload. Name and description are not checked here,
    // because the builder enforces their limits.
    metaData = new AttachmentConfidentialMetaData(
        XheUtil.attachmentAttributesBuilder()
            .id(payload.getId())
            .name(name)
            .description(description)
            .build());
  }

  /**
   * Only builders obtained here run validate. The anonymous subclass checks first and then
   * delegates to the Lombok-generated build.
   */
  public static AttachmentBuilder builder() {
    return new AttachmentBuilder() {
      @Override
      public Attachment build() {
        validate();
        return super.build();
      }
    };
  }

  public static class AttachmentBuilder {
    /**
     * A null name or description passes. Lengths are counted in UTF-16 chars, so a 255-char name
     * passes and a 256-char name throws NameToLargeException.
     */
    void validate() {
      if (description != null && description.length() > MAX_LENGTH_DESCRIPTION) {
        throw new DescriptionToLargeException(String.format("Value to large > %d", MAX_LENGTH_DESCRIPTION));
      }
      if (name != null && name.length() > MAX_LENGTH_NAME) {
        throw new NameToLargeException(String.format("Value to large > %d", MAX_LENGTH_NAME));
      }
    }
  }

}
