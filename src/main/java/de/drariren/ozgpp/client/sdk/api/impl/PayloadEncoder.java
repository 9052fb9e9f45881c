/*
 * Streams an XML Payload element whose content is Base64 text, optionally wrapped in an XML
 * Encryption EncryptedData element. encode places small fixed byte streams for the opening and
 * closing markup around a streaming Base64 encoder. SequenceInputStream then reads them one after
 * another, so the caller gets the whole document from a single InputStream. The shared
 * BuilderState decides whether encryption is used and supplies the symmetric key, the encrypted
 * key and the key bytes written into KeyInfo. head and encode read the same encrypt flag, so
 * InstanceEncryptionIndicator matches the branch encode takes.
 */
package de.drariren.ozgpp.client.sdk.api.impl;

import de.drariren.ozgpp.client.sdk.api.ClientSdkException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.commons.codec.binary.Base64InputStream;

/**
 * The Class PayloadEncoder.
 */
@RequiredArgsConstructor
public class PayloadEncoder
{

  /**
   * Closes the PayloadContent and Payload elements that HEAD leaves open; encode appends it last
   * in both branches.
   */
  private static final byte[] TAIL = "</xha:PayloadContent></xha:Payload>".getBytes(StandardCharsets.UTF_8);

  /**
   * The codec uses this separator only when the line length is positive, so with the length of 0
   * below no separator is written.
   */
  private static final byte[] BASE64_LINE_SEPARATOR = new byte[]{'\n'};

  private static final int BASE64_LINE_LENGTH = 0; // 0 disables line wrapping

  /**
   * Queried on every call, so the key material and encrypt flag in force when encode runs are the
   * ones written.
   */
  private final BuilderState builderState;

  /**
   * Head.
   *
   * @param payload the payload
   * @return the input stream
   */
  public InputStream head(Payload payload)
  {
    // The placeholders take the payload id, the MIME string of its content type and the encrypt
    // flag, which %s renders as true or false; a payload without a content type fails here with a
    // NullPointerException.
    String head = String.format(HEAD, payload.getId(), payload.getContentType().typeCode, builderState.isEncrypt());
    return new ByteArrayInputStream(head.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Ends with an open PayloadContent tag, so every byte that follows becomes that element's text
   * until TAIL closes it.
   */
  private static final String HEAD = """
                                     <xha:Payload xmlns:xha="http://docs.oasis-open.org/bdxr/ns/XHE/1/AggregateComponents" xmlns:xhb="http://docs.oasis-open.org/bdxr/ns/XHE/1/BasicComponents"><xhb:ID>%s</xhb:ID><xhb:ContentTypeCode>%s</xhb:ContentTypeCode><xhb:InstanceEncryptionIndicator>%s</xhb:InstanceEncryptionIndicator><xha:PayloadContent>""";

  private static final String ENCRYPTED_DATA_HEAD = """
                                                    <xenc:EncryptedData xmlns:xenc="http://www.w3.org/2001/04/xmlenc#" Id="%s" MimeType="%s"><xenc:EncryptionMethod Algorithm="http://www.w3.org/2009/xmlenc11#%s"/><ds:KeyInfo xmlns:ds="http://www.w3.org/2000/09/xmldsig#"><xenc:EncryptedKey><xenc:EncryptionMethod Algorithm="https://eprint.iacr.org/2018/1136" /><ds:KeyInfo><ds:KeyName>%s</ds:KeyName></ds:KeyInfo><xenc:CipherData><xenc:CipherValue>%s</xenc:CipherValue></xenc:CipherData></xenc:EncryptedKey></ds:KeyInfo><xenc:CipherData><xenc:CipherValue>""";

  private static final String ENCRYPTED_DATA_TAIL = """
                                                    </xenc:CipherValue></xenc:CipherData><xenc:EncryptionProperties><xenc:EncryptionProperty Target="%s" Id="%s"/></xenc:EncryptionProperties></xenc:EncryptedData>""";

  /**
   * Encrypted data head.
   *
   * @param payload the payload
   * @return the input stream
   */
  public InputStream encryptedDataHead(Payload payload)
  {
    var symKey = builderState.getSymmetricKey();
    String symKeyAlgo = symKey.getAlgorithm().toLowerCase();
    // The algorithm suffix combines the lowercase key algorithm, the key size in bits and the
    // mode; for example, a key reporting AES with 32 encoded bytes gives aes256- followed by the
    // mode from CryptoHelper.
    String keyLength = String.valueOf(symKey.getEncoded().length * 8);
    // KeyName receives the Base64 of the BuilderState public key bytes and the inner CipherValue
    // the Base64 of the encrypted symmetric key; the outer CipherValue is left open for
    // encryptedContent.
    String encryptedDataHead = String.format(ENCRYPTED_DATA_HEAD, payload.getId(), payload.getContentType().typeCode,
                                             symKeyAlgo + keyLength + "-" + CryptoHelper.getSymEncryptionMode(),
                                             Base64.getEncoder().encodeToString(builderState.getFpfPrePublicKey()),
                                             Base64.getEncoder().encodeToString(builderState.getEncryptedKey()));
    return new ByteArrayInputStream(encryptedDataHead.getBytes(StandardCharsets.UTF_8));
  }

  private InputStream encryptedContent(Payload payload)
  {
    InputStream encryptContentStream;
    try
    {
      encryptContentStream = CryptoHelper.encryptContent(payload.getContent(), builderState.getSymmetricKey(),
                                                         payload.isCompressed());
    }
    catch (GeneralSecurityException e)
    {
      // The checked security exception is rethrown as ClientSdkException naming the payload id, so
      // encode declares no checked exception.
      String msg = String.format("Error encrypting content for contentId %s", payload.getId());
      throw new ClientSdkException(msg, e);
    }
    // Ciphertext is Base64 encoded while it is read, because CipherValue must hold text.
    return getBase64InputStream(encryptContentStream);
  }

  private ByteArrayInputStream encryptedDataTail(Payload payload)
  {
    // EncryptionProperty records Target content and an Id of compressed or uncompressed taken from
    // the payload flag; the unencrypted branch never writes this flag.
    return new ByteArrayInputStream(String.format(ENCRYPTED_DATA_TAIL, "content",
                                                  payload.isCompressed() ? "compressed"
                                                    : "uncompressed")
                                                   .getBytes(StandardCharsets.UTF_8));

  }

  private Base64InputStream getBase64InputStream(InputStream inputStream)
  {
    // Commons Codec encodes while reading, so the content is never held in memory whole; line
    // length 0 keeps the Base64 on one line.
    return Base64InputStream.builder().setInputStream(inputStream).setEncode(true)
                            .setBaseNCodec(org.apache.commons.codec.binary.Base64.builder().setLineLength(BASE64_LINE_LENGTH).setLineSeparator(BASE64_LINE_SEPARATOR).get())
                            .get();
  }

  /**
   * Encode.
   *
   * @param payload the payload
   * @return the input stream
   */
  public InputStream encode(Payload payload)
  {
    // Parts are added in document order, and SequenceInputStream reads each one to its end before
    // moving to the next.
    List<InputStream> payloadPartStreams = new ArrayList<>();
    payloadPartStreams.add(head(payload));
    if (builderState.isEncrypt())
    {
      payloadPartStreams.add(encryptedDataHead(payload));
      // CryptoHelper.encryptContent is called here, while the list is built, so its
      // GeneralSecurityException surfaces as ClientSdkException from encode itself rather than on
      // the first read.
      payloadPartStreams.add(encryptedContent(payload));
      payloadPartStreams.add(encryptedDataTail(payload));
    }
    else
    {
      // Without encryption, the raw content is Base64 encoded straight into PayloadContent, and
      // the compressed flag plays no part.
      payloadPartStreams.add(getBase64InputStream(payload.getContent()));
    }
    payloadPartStreams.add(new ByteArrayInputStream(TAIL));

    return new SequenceInputStream(Collections.enumeration(payloadPartStreams));
  }
}
