/*
 * Gathers the metadata entries of attachments and structured data, plus free code/value items, and
 * marshals them all into one XML payload under the fixed CONFIDENTIAL_META_DATA id. The builder
 * first rejects duplicate item codes, then checks the three Rueckantwort items against each other.
 * When Rueckantwort is absent or Nein, channel and address must be empty. When it is Ja, both must
 * be present and valid for the chosen channel. Validation runs only for builders obtained through
 * builder().
 */
package de.drariren.ozgpp.client.sdk.api;

import de.drariren.ozgpp.client.sdk.api.impl.BuilderState;
import de.drariren.ozgpp.client.sdk.api.impl.ConfidentialMetaDataMarshaller;
import de.drariren.ozgpp.client.sdk.api.impl.Payload;
import de.drariren.ozgpp.message.ConfidentialMetaDataItemType;
import de.drariren.ozgpp.messagelibrary.PayloadTypes;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Singular;

public class ConfidentialMetaData extends MessagePayloadBase {

  /**
   * The pattern can be replaced through a system property. It is read once when the class loads,
   * so the property must be set before first use.
   */
  private static final String MAIL_REGEX = System.getProperty("ozgpp.client.sdk.confidentialMetaData.mailRegex",
      "^[a-zA-Z0-9_!#$%&'*+/=?`{|}~^.-]+@[^.][a-zA-Z0-9.-]+\\.?[a-zA-Z0-9]+$");

  private static final Pattern MAIL_REGEX_PATTERN = Pattern.compile(MAIL_REGEX);

  @Builder(builderClassName = "ConfidentialMetaDataBuilder")
  public ConfidentialMetaData(final BuilderState internal,
      @Singular("attachment") final Collection<Attachment.AttachmentConfidentialMetaData> attachments,
      @Singular("structuredData") final Collection<StructuredData.StructuredDataConfidentialMetaData> structuredDatas,
      @Singular("metaDataItem") final Collection<ConfidentialMetaDataItem> metaDataItems) {
    // The payload is built by a static helper because nothing of the instance exists before
    // super() runs.
    super(internal,
        createPayload(attachments, structuredDatas, metaDataItems));
  }

  private static Payload createPayload(final Collection<Attachment.AttachmentConfidentialMetaData> attachments,
      final Collection<StructuredData.StructuredDataConfidentialMetaData> structuredData,
      final Collection<ConfidentialMetaDataItem> metaDataItems) {
    // Only the wrapped item types are passed to the marshaller, and the wrappers are dropped.
    final List<ConfidentialMetaDataItemType> attachmentPayloadAttributesList = attachments.stream()
        .map(Attachment.AttachmentConfidentialMetaData::getPayloadAttributes)
        .collect(Collectors.toList());
    final List<ConfidentialMetaDataItemType> structuredDataPayloadAttributesList = structuredData.stream()
        .map(StructuredData.StructuredDataConfidentialMetaData::getPayloadAttributes)
        .collect(Collectors.toList());
    // A new marshaller is created on each call. The resulting stream becomes the XML content of
    // the payload.
    final InputStream xmlStream = new ConfidentialMetaDataMarshaller().marshal(
        attachmentPayloadAttributesList, structuredDataPayloadAttributesList, metaDataItems);
    return Payload.builder()
        .content(xmlStream)
        .contentType(Payload.ContentTypeCode.XML)
        .id(PayloadTypes.CONFIDENTIAL_META_DATA.getId())
        .build();
  }

  /**
   * The anonymous subclass makes build() validate before delegating to the Lombok-generated build.
   */
  public static ConfidentialMetaDataBuilder builder() {
    return new ConfidentialMetaDataBuilder() {
      @Override
      public ConfidentialMetaData build() {
        validate();
        return super.build();
      }
    };
  }

  public static class ConfidentialMetaDataBuilder {

    private boolean isEmpty(final String str) {
      return str == null || str.isEmpty();
    }

    /**
     * A null responseValueEnum means Rueckantwort was missing or empty, and it is treated like
     * Nein. With Ja, the channel must match a RueckantwortKanalValues value case-insensitively, so
     * "MAILTO" resolves to MAILTO and "fax" throws.
     */
    private void checkResponse(
        final ConfidentialMetaDataItem.RueckantwortValues responseValueEnum,
        final String responseChannelValue,
        final String responseAddressValue) {
      if (responseValueEnum == null || ConfidentialMetaDataItem.RueckantwortValues.NEIN.equals(responseValueEnum)) {
        if (!isEmpty(responseChannelValue)) {
          throw new ResponseChannelValueException("RueckantwortKanal has value");
        }
        if (!isEmpty(responseAddressValue)) {
          throw new ResponseAddressValueException("RueckantwortAdresse has value");
        }
      } else if (ConfidentialMetaDataItem.RueckantwortValues.JA.equals(responseValueEnum)) {
        if (isEmpty(responseChannelValue)) {
          throw new ResponseChannelValueException("RueckantwortKanal is empty");
        }
        final ConfidentialMetaDataItem.RueckantwortKanalValues responseChannelValueEnum =
            Arrays.stream(ConfidentialMetaDataItem.RueckantwortKanalValues.values())
                .filter(it -> it.value.equalsIgnoreCase(responseChannelValue)).findFirst().orElseThrow(
                    () -> new ResponseChannelValueException("No valid RueckantwortKanalValue"));
        // The ozgpp value is a recognised channel, but it is rejected here with its own message.
        if (ConfidentialMetaDataItem.RueckantwortKanalValues.OZGPP.equals(responseChannelValueEnum)) {
          throw new ResponseChannelValueException("Unsupported RueckantwortKanalValue");
        }
        checkResponseAddress(responseAddressValue, responseChannelValueEnum);
      }
    }

    private void checkResponseAddress(final String responseAddressValue,
        final ConfidentialMetaDataItem.RueckantwortKanalValues responseChannelValueEnum) {
      if (isEmpty(responseAddressValue)) {
        throw new ResponseAddressValueException("RueckantwortAdresse is empty");
      }
      if (ConfidentialMetaDataItem.RueckantwortKanalValues.MAILTO.equals(responseChannelValueEnum)
          && !MAIL_REGEX_PATTERN.matcher(responseAddressValue).matches()) {
        throw new ResponseAddressValueException("Invalid Email format");
      }
      if (ConfidentialMetaDataItem.RueckantwortKanalValues.URL.equals(responseChannelValueEnum)) {
        try {
          // A relative address such as "example.org/x" parses as a URI, but toURL throws
          // IllegalArgumentException because it is not absolute. Syntax errors and unknown
          // protocols are caught as well, and all of them become the same
          // ResponseAddressValueException.
          new URI(responseAddressValue).toURL();
        } catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
          throw new ResponseAddressValueException("Invalid Url format");
        }
      }
    }

    protected void validate() {
      if (metaDataItems != null) {
        final Map<ConfidentialMetaDataItem.ConfidentialMetaDataCodes, String> metaDataHash = new EnumMap<>(
            ConfidentialMetaDataItem.ConfidentialMetaDataCodes.class);
        // The EnumMap records each code on first sight. A second item with the same code throws on
        // that second occurrence, before any Rueckantwort check runs.
        metaDataItems.forEach(i -> {
          if (metaDataHash.containsKey(i.getCode())) {
            throw new ConfidentialMetaDataException("Duplicate code: " + i.getCode());
          }
          metaDataHash.put(i.getCode(), i.getValue());
        });
        final String responseValue = metaDataHash.get(
            ConfidentialMetaDataItem.ConfidentialMetaDataCodes.RUECKANTWORT);
        ConfidentialMetaDataItem.RueckantwortValues responseValueEnum = null;
        // The Rueckantwort value is matched case-insensitively, so "ja" and "JA" both become JA,
        // and "yes" throws ResponseValueException.
        if (!isEmpty(responseValue)) {
          responseValueEnum = Arrays.stream(ConfidentialMetaDataItem.RueckantwortValues.values())
              .filter(it -> it.value.equalsIgnoreCase(responseValue)).findFirst().orElseThrow(
                  () -> new ResponseValueException("No valid RueckantwortValue"));
        }
        checkResponse(responseValueEnum,
            metaDataHash.get(ConfidentialMetaDataItem.ConfidentialMetaDataCodes.RUECKANTWORTKANAL),
            metaDataHash.get(ConfidentialMetaDataItem.ConfidentialMetaDataCodes.RUECKANTWORTADRESSE));
      }
    }
  }
}
