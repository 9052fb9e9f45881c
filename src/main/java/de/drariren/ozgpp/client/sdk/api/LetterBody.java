package de.drariren.ozgpp.client.sdk.api;

import de.drariren.ozgpp.client.sdk.api.impl.BuilderState;
import de.drariren.ozgpp.client.sdk.api.impl.Payload;
import de.drariren.ozgpp.messagelibrary.PayloadTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.Builder;

/**
 * Brief: Der LETTER_BODY enthält den Inhalt des Briefkörpers, also die eigentliche Nachricht, als reinen Text.
 * Formatierungen sind nicht vorgesehen.
 */
public class LetterBody extends MessagePayloadBase {
    /**
     * Upper bound in bytes, compared with the bytes read from the content stream when the builder
     * validates.
     */
    private static final int MAX_CONTENT_SIZE = 5000;

    @Builder
    public LetterBody(BuilderState internal, InputStream content) {
        super(internal, Payload.builder()
                               .content(content)
                               .contentType(Payload.ContentTypeCode.PLAIN)
                               .id(PayloadTypes.LETTER_BODY.getId())
                               .build());
    }

    /**
     * Returns a builder subclass whose build() always runs validate() first, so a LetterBody from
     * this method has passed the size check.
     */
    public static LetterBodyBuilder builder() {
        return new LetterBodyBuilder() {
            @Override
            public LetterBody build() {
                validate();
                return super.build();
            }
        };
    }

    public static class LetterBodyBuilder {
        protected void validate() {
            try {
                byte[] bytes = content.readNBytes(MAX_CONTENT_SIZE + 1);
                content = new ByteArrayInputStream(bytes);
                if (bytes.length > MAX_CONTENT_SIZE) {
                    throw new ContentTooLargeException(String.format("Content to large > %d", MAX_CONTENT_SIZE));
                }
            } catch (IOException e) {
                // The IOException becomes the unchecked LetterBodyException, keeping only its
                // message and not the cause.
                throw new LetterBodyException(e.getMessage());
            }
        }
    }

}
