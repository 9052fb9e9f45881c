/*
 * Tests the confidential metadata part and its items. The first test checks that attachment and
 * structured-data attributes and free items land in one XML payload. The next checks that
 * assembling the part rejects duplicate codes and inconsistent Rueckantwort, RueckantwortKanal and
 * RueckantwortAdresse combinations. Single items are tested for checking Leika keys, code list
 * URIs and per-code length limits, and the last test checks that Leika code lists can be looked
 * up. Composers and body readers come from MessageComposerTest, whose unencrypted composer lets
 * the XML be read back as plain base64 content.
 */
package de.drariren.ozgpp.client.sdk.api;

import static de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem.ConfidentialMetaDataCodes.ABSENDER;
import static de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem.ConfidentialMetaDataCodes.AKTENZEICHEN;
import static de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem.ConfidentialMetaDataCodes.BETREFF;
import static de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem.ConfidentialMetaDataCodes.LEIKALEISTUNGSGRUPPE;
import static de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem.ConfidentialMetaDataCodes.RUECKANTWORT;
import static de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem.ConfidentialMetaDataCodes.RUECKANTWORTADRESSE;
import static de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem.ConfidentialMetaDataCodes.RUECKANTWORTKANAL;
import static de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem.ConfidentialMetaDataCodes.SENDENDEABTEILUNG;
import static de.drariren.ozgpp.client.sdk.api.MessageComposerTest.body;
import static de.drariren.ozgpp.client.sdk.api.MessageComposerTest.element;
import static de.drariren.ozgpp.client.sdk.api.MessageComposerTest.plainComposer;
import static de.drariren.ozgpp.client.sdk.api.MessageComposerTest.plainContent;
import static de.drariren.ozgpp.client.sdk.api.MessageComposerTest.stream;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.drariren.ozgpp.client.sdk.api.impl.LeikaItem;
import de.drariren.ozgpp.client.sdk.api.impl.LeikaUtil;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfidentialMetaDataTest {

  /**
   * The code list URI that LEIKALEISTUNGSGRUPPE items must carry; the tests show that a missing
   * URI and an unknown one are both rejected.
   */
  static final String LEIKA_URI = "urn:de:fim:leika:leistungsgruppierung";

  /**
   * Builds an item without a code list URI; item-level checks such as length limits and the Leika
   * key run inside build, so this call can itself throw.
   */
  static ConfidentialMetaDataItem item(ConfidentialMetaDataItem.ConfidentialMetaDataCodes code, String value) {
    return ConfidentialMetaDataItem.builder().code(code).value(value).build();
  }

  static ConfidentialMetaData metaData(ConfidentialMetaDataItem... items) {
    // Uses the unencrypted composer and adds items in argument order, so cross-item rules see them
    // in that order.
    ConfidentialMetaData.ConfidentialMetaDataBuilder builder = plainComposer().confidentialMetaDataBuilder();
    for (ConfidentialMetaDataItem item : items) {
      builder.metaDataItem(item);
    }
    return builder.build();
  }

  static void assertResponseRejected(Class<? extends ClientSdkException> type, String message,
      ConfidentialMetaDataItem... items) {
    // The varargs items are built by the caller before the lambda runs, so only an exception from
    // assembling the part is caught here; an item failing its own build would escape assertThrows
    // and fail the test with that exception.
    assertEquals(message, assertThrows(type, () -> metaData(items)).getMessage());
  }

  @Test
  void listsPayloadAttributesAndItemsInOneXmlPayload() throws Exception {
    MessageComposer composer = plainComposer();
    // Being the first attachment and first structured data on this composer, these get the ids
    // Attachment-1 and StructuredData-1 listed below.
    Attachment attachment = composer.attachmentBuilder().pdfDocument(stream("%PDF")).name("b.pdf")
        .description("Bescheid").build();
    StructuredData data = composer.structuredDataBuilder().xmlDocument(stream("<a/>")).name("a.xml").build();
    String body = body(composer.confidentialMetaDataBuilder()
        .attachment(attachment.getMetaData())
        .structuredData(data.getMetaData())
        .metaDataItem(item(BETREFF, "Ihr Antrag"))
        .metaDataItem(ConfidentialMetaDataItem.builder().code(LEIKALEISTUNGSGRUPPE).codelistUri(LEIKA_URI)
            .value("99050").build())
        .build());
    // The metadata part has the fixed id ConfidentialMetaData, with no number, and is sent as
    // text/xml.
    assertEquals("ConfidentialMetaData", element(body, "xhb:ID"));
    assertEquals("text/xml", element(body, "xhb:ContentTypeCode"));
    // Works only because plainComposer disables encryption, so PayloadContent holds the base64 of
    // the XML itself.
    String xml = plainContent(body);
    // One exact string pins the layout: the item's Code is the payload kind, then a fixed code
    // list URI, then nested ID, Name and Description attributes in that order with no whitespace
    // between elements.
    assertTrue(xml.contains("<ConfidentialMetaDataItem><Code>Attachment</Code>"
        + "<CodelistURI>urn:de:drariren:ozgpp:message:codelist:payload-attributes</CodelistURI><PayloadAttributes>"
        + "<PayloadAttribute><Code>ID</Code><Value>Attachment-1</Value></PayloadAttribute>"
        + "<PayloadAttribute><Code>Name</Code><Value>b.pdf</Value></PayloadAttribute>"
        + "<PayloadAttribute><Code>Description</Code><Value>Bescheid</Value></PayloadAttribute>"), xml);
    assertTrue(xml.contains("<Code>StructuredData</Code>"), xml);
    assertTrue(xml.contains("<Value>StructuredData-1</Value>"), xml);
    // An item without a code list URI has no CodelistURI element, so Value follows Code directly.
    assertTrue(xml.contains("<Code>Betreff</Code><Value>Ihr Antrag</Value>"), xml);
    assertTrue(xml.contains("<Code>LeikaLeistungsgruppe</Code><CodelistURI>" + LEIKA_URI
        + "</CodelistURI><Value>99050</Value>"), xml);
  }

  @Test
  void checksDuplicatesAndRueckantwort() {
    // Each case is the smallest item set that trips one rule, and the message tells which check
    // fired; two items with the same code fail even with different values.
    assertResponseRejected(ConfidentialMetaDataException.class, "Duplicate code: BETREFF",
        item(BETREFF, "a"), item(BETREFF, "b"));
    // Value check: Ja and Nein are accepted elsewhere in this test, while another word is
    // rejected.
    assertResponseRejected(ResponseValueException.class, "No valid RueckantwortValue", item(RUECKANTWORT, "Vielleicht"));
    // With Rueckantwort Nein, any channel given is rejected.
    assertResponseRejected(ResponseChannelValueException.class, "RueckantwortKanal has value",
        item(RUECKANTWORT, "Nein"), item(RUECKANTWORTKANAL, "url"));
    // An address without Rueckantwort is rejected as having a value.
    assertResponseRejected(ResponseAddressValueException.class, "RueckantwortAdresse has value",
        item(RUECKANTWORTADRESSE, "a@b.de"));
    // With Ja, a channel is required; an unknown value (fax) and a known but unsupported one
    // (ozgpp) fail with different messages.
    assertResponseRejected(ResponseChannelValueException.class, "RueckantwortKanal is empty", item(RUECKANTWORT, "Ja"));
    assertResponseRejected(ResponseChannelValueException.class, "No valid RueckantwortKanalValue",
        item(RUECKANTWORT, "Ja"), item(RUECKANTWORTKANAL, "fax"));
    assertResponseRejected(ResponseChannelValueException.class, "Unsupported RueckantwortKanalValue",
        item(RUECKANTWORT, "Ja"), item(RUECKANTWORTKANAL, "ozgpp"));
    // Once the channel is set, the address is required and must fit it: an email for mailto, and
    // for url a full URL, so a host and path without scheme fail.
    assertResponseRejected(ResponseAddressValueException.class, "RueckantwortAdresse is empty",
        item(RUECKANTWORT, "Ja"), item(RUECKANTWORTKANAL, "mailto"));
    assertResponseRejected(ResponseAddressValueException.class, "Invalid Email format",
        item(RUECKANTWORT, "Ja"), item(RUECKANTWORTKANAL, "mailto"), item(RUECKANTWORTADRESSE, "keine-mail"));
    assertResponseRejected(ResponseAddressValueException.class, "Invalid Url format",
        item(RUECKANTWORT, "Ja"), item(RUECKANTWORTKANAL, "url"), item(RUECKANTWORTADRESSE, "www.amt.example.de/antwort"));

    // These combinations must not throw; lowercase ja and uppercase MAILTO pass, so both values
    // are compared without regard to case.
    metaData(item(RUECKANTWORT, "ja"), item(RUECKANTWORTKANAL, "MAILTO"), item(RUECKANTWORTADRESSE, "post@amt.example.de"));
    metaData(item(RUECKANTWORT, "Ja"), item(RUECKANTWORTKANAL, "url"), item(RUECKANTWORTADRESSE, "https://amt.example.de/antwort"));
  }

  @Test
  void itemChecksLeikaKeysAndValueLengths() {
    // The key is looked up in the list for the given URI: 12345 is not in it, while 99050 passes
    // elsewhere.
    assertEquals("Invalid Leika Key", assertThrows(ClientSdkException.class, () -> ConfidentialMetaDataItem.builder()
        .code(LEIKALEISTUNGSGRUPPE).codelistUri(LEIKA_URI).value("12345").build()).getMessage());
    // No URI and an unknown URI fail alike, with the same message.
    assertEquals("Missing valid Code List URI", assertThrows(ClientSdkException.class,
        () -> item(LEIKALEISTUNGSGRUPPE, "99050")).getMessage());
    assertEquals("Missing valid Code List URI", assertThrows(ClientSdkException.class, () -> ConfidentialMetaDataItem
        .builder().code(LEIKALEISTUNGSGRUPPE).codelistUri("urn:unbekannt").value("99050").build()).getMessage());

    // Each length-limited code has its own exception type and limit.
    Map<ConfidentialMetaDataItem.ConfidentialMetaDataCodes, Class<? extends ConfidentialMetaDataException>> errors = Map.of(
        SENDENDEABTEILUNG, SendendeAbteilungToLargeException.class, ABSENDER, AbsenderToLargeException.class,
        BETREFF, BetreffToLargeException.class, AKTENZEICHEN, AktenzeichenToLargeException.class);
    Map<ConfidentialMetaDataItem.ConfidentialMetaDataCodes, Integer> limits = Map.of(
        SENDENDEABTEILUNG, 128, ABSENDER, 128, BETREFF, 255, AKTENZEICHEN, 60);
    // The limit itself passes and one character more throws, so each maximum is inclusive; Map.of
    // has no fixed iteration order, which is harmless since the entries are independent.
    limits.forEach((code, limit) -> {
      item(code, "x".repeat(limit));
      assertThrows(errors.get(code), () -> item(code, "x".repeat(limit + 1)));
    });
  }

  @Test
  void leikaCodeListsCanBeLookedUp() {
    LeikaUtil leika = LeikaUtil.getInstance();
    assertTrue(leika.getAllUri().contains(LEIKA_URI));
    assertTrue(leika.getAllCodesForUri(LEIKA_URI).contains(new LeikaItem("99050", "Führerschein")));
    // Unknown URIs give an empty list and false rather than an exception.
    assertTrue(leika.getAllCodesForUri("urn:unbekannt").isEmpty());
    assertTrue(leika.uriExists(LEIKA_URI));
    assertTrue(leika.codeKeyExists(LEIKA_URI, "99001"));
    assertFalse(leika.codeKeyExists(LEIKA_URI, "12345"));
    assertFalse(leika.codeKeyExists("urn:unbekannt", "99001"));
  }
}
