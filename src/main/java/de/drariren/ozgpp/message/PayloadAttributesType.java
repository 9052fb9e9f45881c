package de.drariren.ozgpp.message;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * The ID, Name and Description entries of one attachment or structured document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class PayloadAttributesType {
  @XmlElement(name = "PayloadAttribute")
  private final List<ConfidentialMetaDataItemType> payloadAttributes = new ArrayList<>();
}
