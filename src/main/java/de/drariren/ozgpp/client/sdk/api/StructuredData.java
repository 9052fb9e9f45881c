/*
 * Wraps an XML document as a structured-data payload, compressed unless told otherwise, and
 * records its name and description as a confidential metadata item keyed by the payload id.
 * Instances come from builder(), whose build() checks the lengths of name and description before
 * the constructor runs. The constructor draws the next structured-data number from the shared
 * BuilderState, so the order in which documents are built fixes their ids.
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

/**
 * Strukturierte Daten: STRUCTURED_DATA ist ein XML-Dokument. Name und Beschreibung werden als vertrauliche
 * Metadaten mitgeführt.
 */
public class StructuredData extends MessagePayloadBase {

    private static final int MAX_LENGTH_DESCRIPTION = 50;
    private static final int MAX_LENGTH_NAME = 255;

    @AllArgsConstructor
    public static class StructuredDataConfidentialMetaData {
        @Getter(AccessLevel.PACKAGE)
        private final ConfidentialMetaDataItemType payloadAttributes;
    }

    @Getter
    private final StructuredDataConfidentialMetaData metaData;

    @Builder
    public StructuredData(BuilderState internal,
                          InputStream xmlDocument,
                          String name,
                          String description,
                          Boolean compressed) {
        // internal must be set, since its counter is read here; with a fresh BuilderState the
        // first document gets number 1 and the second gets 2. A null compressed flag counts as
        // true.
        super(internal, Payload.builder()
                               .compressed(compressed == null || compressed)
                               .content(xmlDocument)
                               .contentType(Payload.ContentTypeCode.XML)
                               .id(PayloadTypes.STRUCTURED_DATA.createId(internal.nextStructuredDataId()))
                               .build());

        // Reuses payload.getId(), which the super call has already set, so the metadata item and
        // the payload carry the same id.
        metaData = new StructuredDataConfidentialMetaData(XheUtil.structuredDataAttributesBuilder()
                                                                 .id(payload.getId())
                                                                 .name(name)
                                                                 .description(description)
                                                                 .build());
    }

    public static StructuredDataBuilder builder() {
        return new StructuredDataBuilder() {
            @Override
            public StructuredData build() {
                validate();
                return super.build();
            }
        };
    }

    public static class StructuredDataBuilder {
        /**
         * Limits count String.length() chars: a 51-character description throws
         * DescriptionToLargeException, exactly 50 passes, and null values skip the check.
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
