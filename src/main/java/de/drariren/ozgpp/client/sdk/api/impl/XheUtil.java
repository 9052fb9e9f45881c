/*
 * Builds ConfidentialMetaDataItemType entries that describe a payload either as an attachment or
 * as structured data. Lombok @Builder on the private factory methods generates builders, such as
 * attachmentAttributesBuilder().id(..).name(..).description(..).build(), which pass the collected
 * values to the factory. Each outer item carries its category code and the payload-attributes code
 * list URN. It also nests a PayloadAttributesType holding three generic items for ID, Name and
 * Description.
 */
package de.drariren.ozgpp.client.sdk.api.impl;

import de.drariren.ozgpp.message.ConfidentialMetaDataItemType;
import de.drariren.ozgpp.message.PayloadAttributesType;

import lombok.Builder;
import lombok.RequiredArgsConstructor;
import lombok.experimental.UtilityClass;

/**
 * The Class XheUtil.
 */
@UtilityClass
public class XheUtil
{

  /**
   * Codes for the nested attribute items; the Lombok constructor assigns each constant the string
   * given to it.
   */
  @RequiredArgsConstructor
  enum PayloadAttributesCodeList
  {

    ID("ID"),
    NAME("Name"),
    DESCRIPTION("Description");

    final String code;
  }

  /**
   * Leaf item holding a code, a code list URI and a plain value; the attribute factories pass null
   * as URI, so only the outer item names a code list.
   */
  @Builder(builderClassName = "ConfidentialMetaDataItemTypeBuilder", builderMethodName = "confidentialMetaDataItemTypeBuilder")
  private static ConfidentialMetaDataItemType createGeneric(String code, String uri, String value)
  {
    var item = new ConfidentialMetaDataItemType();
    item.setCode(code);
    item.setCodelistURI(uri);
    item.setValue(value);
    return item;
  }

  /**
   * The first two are the outer codes that tell attachments from structured data; the URN is set
   * as the code list on both kinds.
   */
  private static final String CODE_ATTACHMENT = "Attachment",
          CODE_STRUCTURED_DATA = "StructuredData",
    CODE_LIST_PAYLOADS_ATTRIBUTES = "urn:de:drariren:ozgpp:message:codelist:payload-attributes";

  @Builder(builderClassName = "AttachmentAttributesBuilder", builderMethodName = "attachmentAttributesBuilder")
  private static ConfidentialMetaDataItemType createForAttachment(String id, String name, String description)
  {
    var value = new PayloadAttributesType();
    // Items are added in ID, Name, Description order, and a null argument still yields an item,
    // just with a null value.
    value.getPayloadAttributes().add(createGeneric(PayloadAttributesCodeList.ID.code, null, id));
    value.getPayloadAttributes().add(createGeneric(PayloadAttributesCodeList.NAME.code, null, name));
    value.getPayloadAttributes().add(createGeneric(PayloadAttributesCodeList.DESCRIPTION.code, null, description));
    var item = new ConfidentialMetaDataItemType();
    item.setCode(CODE_ATTACHMENT);
    item.setCodelistURI(CODE_LIST_PAYLOADS_ATTRIBUTES);
    item.setPayloadAttributes(value);
    return item;
  }

  /**
   * Builds the same nested structure as createForAttachment; only the outer code differs.
   */
  @Builder(builderClassName = "StructuredDataAttributesBuilder", builderMethodName = "structuredDataAttributesBuilder")
  private static ConfidentialMetaDataItemType createForStructuredData(String id, String name, String description)
  {
    var value = new PayloadAttributesType();
    value.getPayloadAttributes().add(createGeneric(PayloadAttributesCodeList.ID.code, null, id));
    value.getPayloadAttributes().add(createGeneric(PayloadAttributesCodeList.NAME.code, null, name));
    value.getPayloadAttributes().add(createGeneric(PayloadAttributesCodeList.DESCRIPTION.code, null, description));
    var item = new ConfidentialMetaDataItemType();
    item.setCode(CODE_STRUCTURED_DATA);
    item.setCodelistURI(CODE_LIST_PAYLOADS_ATTRIBUTES);
    item.setPayloadAttributes(value);
    return item;
  }
}
