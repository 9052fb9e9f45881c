/*
 * Tests MessageComposer and holds the helpers that ConfidentialMetaDataTest imports: one RSA
 * recipient pair, an unencrypted composer, UTF-8 streams and regex readers for upload bodies.
 * Plain bodies are read by base64-decoding PayloadContent. Encrypted ones are read by
 * RSA-OAEP-unwrapping the first CipherValue to an AES key and AES-GCM-decrypting the second, whose
 * first 12 bytes are the nonce. The tests cover key input as raw bytes or wrapped base64, and
 * content types and size limits per payload kind. They also cover numbering of structured data and
 * attachments per composer, and compression before encryption.
 */
package de.drariren.ozgpp.client.sdk.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class MessageComposerTest {

  /**
   * Created once when the class loads and shared by all tests in both classes, so RSA generation
   * does not run per test.
   */
  static final KeyPair RECIPIENT = keyPair();

  static KeyPair keyPair() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      return generator.generateKeyPair();
    } catch (Exception e) {
      // Checked exceptions are wrapped so the static field initializer can call this method.
      throw new IllegalStateException(e);
    }
  }

  static MessageComposer plainComposer() {
    // encrypt(false) puts plain base64 content in the body, which plainContent reads.
    return MessageComposer.factory().fpfPrePublicKey(RECIPIENT.getPublic().getEncoded()).encrypt(false).build();
  }

  static InputStream stream(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

  static String body(MessagePayloadBase part) throws Exception {
    try (InputStream in = part.fileUploadRequestBodyStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static String element(String body, String name) {
    // Takes the first element with this name, allowing attributes on its start tag; [^<]* captures
    // only text without nested elements, and a missing match fails the calling test with the whole
    // body as message.
    Matcher m = Pattern.compile("<" + name + "[^>]*>([^<]*)</" + name + ">").matcher(body);
    assertTrue(m.find(), name + " in " + body);
    return m.group(1);
  }

  /** The content of an unencrypted Payload body, base64-decoded. */
  static String plainContent(String body) {
    // Only valid for bodies from a composer with encryption turned off.
    return new String(Base64.getDecoder().decode(element(body, "xha:PayloadContent")), StandardCharsets.UTF_8);
  }

  /** Decrypts an encrypted Payload body with the recipient's private key. */
  static byte[] decrypt(String body) throws Exception {
    List<String> cipherValues = new ArrayList<>();
    Matcher m = Pattern.compile("<xenc:CipherValue>([^<]*)</xenc:CipherValue>").matcher(body);
    while (m.find()) {
      cipherValues.add(m.group(1));
    }
    // Exactly two values are expected: first the encapsulated AES key, then the encrypted content.
    assertEquals(2, cipherValues.size());
    // Must match the composer's key encapsulation, RSA-OAEP with SHA-256 and MGF1.
    Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
    rsa.init(Cipher.DECRYPT_MODE, RECIPIENT.getPrivate());
    byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(cipherValues.get(0)));
    byte[] content = Base64.getDecoder().decode(cipherValues.get(1));
    Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
    // The first 12 bytes of the content are the GCM nonce, and the tag is 128 bits.
    aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
        new GCMParameterSpec(128, Arrays.copyOf(content, 12)));
    // The rest, with the tag at its end, is decrypted, and doFinal fails if the tag does not
    // verify; for a 5-byte plaintext, content is 12 + 5 + 16 = 33 bytes and 21 are passed.
    return aes.doFinal(content, 12, content.length - 12);
  }

  @Test
  void composesFromKeyBytesOrBase64AndRejectsNoKey() throws Exception {
    byte[] key = RECIPIENT.getPublic().getEncoded();
    MessageComposer encrypting = MessageComposer.factory().fpfPrePublicKey(key).build();
    // Without encrypt(false) the composer encrypts, as the indicator true shows.
    assertEquals("true", element(body(encrypting.letterBodyBuilder().content(stream("x")).build()),
        "xhb:InstanceEncryptionIndicator"));

    // The MIME encoder wraps lines with CRLF, and the assertion makes sure the base64 factory
    // really gets wrapped input to strip.
    String wrapped = Base64.getMimeEncoder().encodeToString(key);
    assertTrue(wrapped.contains("\r\n"));
    MessageComposer plain = MessageComposer.factoryBase64().fpfPrePublicKeyBase64(wrapped).encrypt(false).build();
    String body = body(plain.letterBodyBuilder().content(stream("x")).build());
    assertEquals("false", element(body, "xhb:InstanceEncryptionIndicator"));
    assertEquals("x", plainContent(body));

    // Three bytes are no encoded public key, so build fails with ClientSdkException.
    assertThrows(ClientSdkException.class,
        () -> MessageComposer.factory().fpfPrePublicKey(new byte[] {1, 2, 3}).build());
  }

  @Test
  void letterBodyIsPlainTextUpToItsLimit() throws Exception {
    MessageComposer composer = plainComposer();
    String body = body(composer.letterBodyBuilder().content(stream("Sehr geehrte Frau Muster")).build());
    assertEquals("LetterBody", element(body, "xhb:ID"));
    assertEquals("text/plain", element(body, "xhb:ContentTypeCode"));
    assertEquals("Sehr geehrte Frau Muster", plainContent(body));

    // 5000 characters pass and 5001 throw, so the letter body limit is inclusive; with single-byte
    // characters this does not show whether bytes or characters are counted.
    composer.letterBodyBuilder().content(stream("a".repeat(5000))).build();
    assertThrows(ContentTooLargeException.class,
        () -> composer.letterBodyBuilder().content(stream("a".repeat(5001))).build());
  }

  @Test
  void structuredDataIsNumberedXmlWithCheckedNameAndDescription() throws Exception {
    MessageComposer composer = plainComposer();
    StructuredData first = composer.structuredDataBuilder().xmlDocument(stream("<a/>")).name("a.xml").build();
    StructuredData second = composer.structuredDataBuilder().xmlDocument(stream("<b/>"))
        .name("n".repeat(255)).description("d".repeat(50)).build();
    String body = body(second);
    // Numbering follows build order per composer: the second build gets -2, the first keeps -1,
    // and a fresh composer starts again at 1.
    assertEquals("StructuredData-2", element(body, "xhb:ID"));
    assertEquals("text/xml", element(body, "xhb:ContentTypeCode"));
    assertEquals("<b/>", plainContent(body));
    assertEquals("StructuredData-1", element(body(first), "xhb:ID"));
    // Name and description may be left out entirely.
    assertEquals("StructuredData-1", element(body(plainComposer().structuredDataBuilder()
        .xmlDocument(stream("<c/>")).build()), "xhb:ID"));

    // Up to 255 name and 50 description characters pass, and one more fails.
    assertThrows(DescriptionToLargeException.class, () -> composer.structuredDataBuilder()
        .xmlDocument(stream("<c/>")).description("d".repeat(51)).build());
    assertThrows(NameToLargeException.class, () -> composer.structuredDataBuilder()
        .xmlDocument(stream("<c/>")).name("n".repeat(256)).build());
  }

  @Test
  void attachmentIsNumberedPdfWithCheckedNameAndDescription() throws Exception {
    MessageComposer composer = plainComposer();
    composer.attachmentBuilder().pdfDocument(stream("%PDF-1")).name("a.pdf").build();
    String body = body(composer.attachmentBuilder().pdfDocument(stream("%PDF-2"))
        .name("n".repeat(255)).description("d".repeat(50)).build());
    // Attachments are numbered per composer just like structured data, and keep the same name and
    // description limits.
    assertEquals("Attachment-2", element(body, "xhb:ID"));
    assertEquals("application/pdf", element(body, "xhb:ContentTypeCode"));
    assertEquals("%PDF-2", plainContent(body));

    assertThrows(DescriptionToLargeException.class, () -> composer.attachmentBuilder()
        .pdfDocument(stream("%PDF")).description("d".repeat(51)).build());
    assertThrows(NameToLargeException.class, () -> composer.attachmentBuilder()
        .pdfDocument(stream("%PDF")).name("n".repeat(256)).build());
  }

  @Test
  void encryptedBodiesDecryptWithTheRecipientsKey() throws Exception {
    MessageComposer composer = MessageComposer.factory().fpfPrePublicKey(RECIPIENT.getPublic().getEncoded()).build();
    String letter = body(composer.letterBodyBuilder().content(stream("Geheimer Brief")).build());
    assertEquals("true", element(letter, "xhb:InstanceEncryptionIndicator"));
    // The algorithm is named by its XML Encryption 1.1 URI for AES-256-GCM.
    assertTrue(letter.contains("Algorithm=\"http://www.w3.org/2009/xmlenc11#aes256-gcm\""), letter);
    // A letter body is encrypted without compression, marked by the uncompressed Id.
    assertTrue(letter.contains("Id=\"uncompressed\""));
    assertEquals("Geheimer Brief", new String(decrypt(letter), StandardCharsets.UTF_8));

    String xml = "<Antrag><Name>Muster</Name></Antrag>";
    // Structured data is compressed by default before encryption; InflaterInputStream's default
    // zlib format must read the decrypted bytes.
    String compressed = body(composer.structuredDataBuilder().xmlDocument(stream(xml)).build());
    assertTrue(compressed.contains("Id=\"compressed\""));
    byte[] inflated = new InflaterInputStream(new ByteArrayInputStream(decrypt(compressed))).readAllBytes();
    assertEquals(xml, new String(inflated, StandardCharsets.UTF_8));

    // With compressed(false) the decrypted bytes are the XML itself.
    String uncompressed = body(composer.structuredDataBuilder().xmlDocument(stream(xml)).compressed(false).build());
    assertArrayEquals(xml.getBytes(StandardCharsets.UTF_8), decrypt(uncompressed));
  }
}
