package de.drariren.ozgpp.client.sdk.api;

import de.fraunhofer.aisec.proxycrypt.common.EncapsulationResult;
import de.drariren.ozgpp.client.sdk.api.impl.BuilderState;
import de.drariren.ozgpp.client.sdk.api.impl.CryptoHelper;

import java.util.Base64;

import lombok.Builder;

/**
 * Diese Klasse wird für alle weiteren Konstruktoren benötigt.
 *
 */
public class MessageComposer {
    private final BuilderState internal;

    /**
     * Wird zur Generierung des symetrischen Schlüssels benötigt
     *
     * @param fpfPrePublicKeyBase64
     *            base64 des Schlüssels
     * @param encrypt
     *            ob verschlüsselt werden soll, null bedeutet ja
     * @throws ClientSdkException when the symmetric key cannot be encapsulated
     */
    @Builder(buildMethodName = "build", builderClassName = "FactoryBase64", builderMethodName = "factoryBase64")
    public MessageComposer(String fpfPrePublicKeyBase64, Boolean encrypt) throws ClientSdkException {
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
        // so wrapped key text still decodes.
        this(Base64.getMimeDecoder()
                .decode(fpfPrePublicKeyBase64), encrypt);
    }

    /**
     * Wird zur Generierung des symetrischen Schlüssels benötigt
     *
     * @param fpfPrePublicKey
     *            Schlüssel
     * @param encrypt
     *            ob verschlüsselt werden soll, null bedeutet ja
     * @throws ClientSdkException when the symmetric key cannot be encapsulated
     */
    @Builder(buildMethodName = "build", builderClassName = "Factory", builderMethodName = "factory")
    public MessageComposer(byte[] fpfPrePublicKey, Boolean encrypt) throws ClientSdkException {
        EncapsulationResult encapsulate;
        try {
            // One call yields both the symmetric key and its encapsulated form. An
            // IllegalArgumentException raised for the key bytes is rethrown as ClientSdkException.
            encapsulate = CryptoHelper.createEncapsulationResultByEncrypt2(fpfPrePublicKey);
        } catch (IllegalArgumentException e) {
            throw new ClientSdkException("Error encrypting symmetric key", e);
        }
        // Both ID counters start at 0, so the first attachment and the first structured document
        // each get number 1. A null encrypt means encryption is on.
        internal = new BuilderState(fpfPrePublicKey, encapsulate.getKey(), encapsulate.getEncapsulation(), 0, 0,
                                    encrypt == null || encrypt == Boolean.TRUE);
    }

    /**
     * Erzeugt die Klasse zum Bauen von einem Unstrukturierten Dokument
     */
    public LetterBody.LetterBodyBuilder letterBodyBuilder() {
        // Every builder from this composer shares one BuilderState, so all payloads use the same
        // symmetric key and draw IDs from the same counters.
        return LetterBody.builder()
                         .internal(internal);
    }

    /**
     * Erzeugt die Klasse zum Bauen von einem Strukturierten Dokument
     */
    public StructuredData.StructuredDataBuilder structuredDataBuilder() {
        return StructuredData.builder()
                             .internal(internal);
    }

    /**
     * Builds an attachment
     */
    public Attachment.AttachmentBuilder attachmentBuilder() {
        return Attachment.builder()
                         .internal(internal);
    }

    /**
     * Builds the confidential metadata item
     */
    public ConfidentialMetaData.ConfidentialMetaDataBuilder confidentialMetaDataBuilder() {
        return ConfidentialMetaData.builder()
                                   .internal(internal);
    }

}
