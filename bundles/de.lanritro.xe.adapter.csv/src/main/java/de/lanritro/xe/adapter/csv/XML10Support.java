package de.lanritro.xe.adapter.csv;

/**
 * Plain Java, as it also runs in the exported jar.
 */
public class XML10Support {

  /**
   * Drops every character XML 1.0 does not allow: it keeps #x9, #xA, #xD, #x20-#xD7FF,
   * #xE000-#xFFFD and the supplementary characters #x10000-#x10FFFF (valid surrogate pairs).
   */
  public static String filterToValidXmlString(String text) {
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
      int c = text.codePointAt(i);
      if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
          || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)) {
        result.appendCodePoint(c);
      }
    }
    return result.toString();
  }
}
