package de.drariren.ozgpp.message;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import lombok.Setter;

/**
 * One metadata entry: a code from a code list with its value, or, for attachments and structured
 * data, the nested payload attributes. Unset fields are left out of the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Setter
public class ConfidentialMetaDataItemType {
  @XmlElement(name = "Code")
  private String code;

  @XmlElement(name = "CodelistURI")
  private String codelistURI;

  @XmlElement(name = "Value")
  private String value;

  @XmlElement(name = "PayloadAttributes")
  private PayloadAttributesType payloadAttributes;
}
