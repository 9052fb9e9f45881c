/*
 * Holds one code/value pair, with an optional codelist URI, for the confidential metadata. The
 * builder enforces rules that depend on the code. LEIKALEISTUNGSGRUPPE needs a codelist URI known
 * to LeikaUtil and a value that is a key in that list. SENDENDEABTEILUNG, ABSENDER, BETREFF and
 * AKTENZEICHEN have length caps, and the remaining codes are not checked here. The enums for
 * Rueckantwort and its channel supply the text values that ConfidentialMetaDataBuilder matches
 * against.
 */
package de.drariren.ozgpp.client.sdk.api;

import de.drariren.ozgpp.client.sdk.api.impl.LeikaUtil;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class ConfidentialMetaDataItem {

  @AllArgsConstructor
  public enum ConfidentialMetaDataCodes {
    LEIKALEISTUNGSGRUPPE("LeikaLeistungsgruppe"),
    SENDENDEABTEILUNG("SendendeAbteilung"),
    AKTENZEICHEN("Aktenzeichen"),
    STATUS("Status"),
    ABSENDER("Absender"),
    BETREFF("Betreff"),
    RUECKANTWORT("Rueckantwort"),
    RUECKANTWORTKANAL("RueckantwortKanal"),
    RUECKANTWORTADRESSE("RueckantwortAdresse"),
    KNZANTWORTBETREFF("KnzAntwortBetreff"),
    REFERENZ("Referenz");

    public final String code;

  }

  @AllArgsConstructor
  public enum RueckantwortValues {
    JA("Ja"),
    NEIN("Nein");
    /**
     * ConfidentialMetaDataBuilder compares item values with these strings, ignoring case.
     */
    public final String value;
  }

  @AllArgsConstructor
  public enum RueckantwortKanalValues {
    OZGPP("ozgpp"),
    MAILTO("mailto"),
    URL("url");
    /**
     * Channel values are matched ignoring case, and OZGPP is then rejected by
     * ConfidentialMetaDataBuilder.
     */
    public final String value;
  }

  private final ConfidentialMetaDataCodes code;

  private final String codelistUri;

  private final String value;

  private static final int MAX_LENGTH_SENDENDEABTEILUNG = 128;
  private static final int MAX_LENGTH_ABSENDER = 128;
  private static final int MAX_LENGTH_BETREFF = 255;
  private static final int MAX_LENGTH_AKTENZEICHEN = 60;

  /**
   * Only builders obtained here run validate before the Lombok-generated build.
   */
  public static ConfidentialMetaDataItemBuilder builder() {
    return new ConfidentialMetaDataItemBuilder() {
      @Override
      public ConfidentialMetaDataItem build() {
        validate();
        return super.build();
      }
    };
  }

  public static class ConfidentialMetaDataItemBuilder {
    void validate() {
      if (ConfidentialMetaDataCodes.LEIKALEISTUNGSGRUPPE.equals(code)) {
        // The URI is checked first, so codeKeyExists is only asked about a URI that LeikaUtil
        // knows.
        if (codelistUri == null || !LeikaUtil.getInstance().uriExists(codelistUri)) {
          throw new ClientSdkException("Missing valid Code List URI");
        }
        if (!LeikaUtil.getInstance().codeKeyExists(codelistUri, value)) {
          throw new ClientSdkException("Invalid Leika Key");
        }
      } else if (ConfidentialMetaDataCodes.SENDENDEABTEILUNG.equals(code)) {
        // Each cap is inclusive. For example, a Betreff of 255 characters passes and one of 256
        // throws.
        if (value.length() > MAX_LENGTH_SENDENDEABTEILUNG) {
          throw new SendendeAbteilungToLargeException(String.format("Value to large > %d",
              MAX_LENGTH_SENDENDEABTEILUNG));
        }
      } else if (ConfidentialMetaDataCodes.ABSENDER.equals(code)) {
        if (value.length() > MAX_LENGTH_ABSENDER) {
          throw new AbsenderToLargeException(String.format("Value to large > %d", MAX_LENGTH_ABSENDER));
        }
      } else if (ConfidentialMetaDataCodes.BETREFF.equals(code)) {
        if (value.length() > MAX_LENGTH_BETREFF) {
          throw new BetreffToLargeException(String.format("Value to large > %d", MAX_LENGTH_BETREFF));
        }
      } else if (ConfidentialMetaDataCodes.AKTENZEICHEN.equals(code)) {
        if (value.length() > MAX_LENGTH_AKTENZEICHEN) {
          throw new AktenzeichenToLargeException(String.format("Value to large > %d",
              MAX_LENGTH_AKTENZEICHEN));
        }
      }
    }
  }

}
