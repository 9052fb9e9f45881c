/*
 * Builds one composer for a freshly generated RSA recipient key. With it, composes a letter body,
 * a structured XML document, a PDF attachment and a confidential metadata part, and prints each
 * part's upload body in that order. The metadata part is built last because it lists the
 * attachment and structured data through their already built metadata. Each body is read fully as
 * UTF-8 and closed by print.
 */
import de.drariren.ozgpp.client.sdk.api.Attachment;
import de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem;
import de.drariren.ozgpp.client.sdk.api.MessageComposer;
import de.drariren.ozgpp.client.sdk.api.StructuredData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * Composes a message for a recipient and prints the upload body of each of its parts.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The key pair exists only so the composer has a recipient public key; its private half is
        // never used here.
        generator.initialize(2048);
        KeyPair recipient = generator.generateKeyPair();

        // No encrypt(false) is set, so, as the tests show, these bodies are encrypted and the
        // printed content is cipher text, not the readable input.
        MessageComposer composer = MessageComposer.factory().fpfPrePublicKey(recipient.getPublic().getEncoded()).build();

        print(composer.letterBodyBuilder().content(stream("Sehr geehrte Damen und Herren, ...")).build().fileUploadRequestBodyStream());

        StructuredData antrag = composer.structuredDataBuilder()
                                        .xmlDocument(stream("<Antrag><Name>Muster</Name></Antrag>"))
                                        .name("antrag.xml").description("Antragsdaten").build();
        print(antrag.fileUploadRequestBodyStream());

        Attachment bescheid = composer.attachmentBuilder()
                                      .pdfDocument(stream("%PDF-1.4\n%%EOF\n"))
                                      .name("bescheid.pdf").description("Bescheid").build();
        print(bescheid.fileUploadRequestBodyStream());

        // getMetaData of the built attachment and structured data is passed in, which is why both
        // must be built before this part.
        print(composer.confidentialMetaDataBuilder()
                      .attachment(bescheid.getMetaData())
                      .structuredData(antrag.getMetaData())
                      .metaDataItem(ConfidentialMetaDataItem.builder()
                                                            .code(ConfidentialMetaDataItem.ConfidentialMetaDataCodes.BETREFF)
                                                            .value("Ihr Antrag").build())
                      .build().fileUploadRequestBodyStream());
    }

    private static InputStream stream(String text) {
        // Encodes as UTF-8 to match the charset print decodes with.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void print(InputStream body) throws Exception {
        // Try-with-resources on the existing variable closes the body even when reading fails.
        try (body) {
            System.out.println(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            System.out.println();
        }
    }
}
