/*
 * Prints the characters that are neither ASCII word characters nor spaces, here 样张, when the
 * string has any.
 */
package org.zalmenex.test;

public class CsvTest {
  public static void main(String[] args) throws Exception {
    String text = "样张123avas  ";
    if (text.replaceAll("[\\W ]*", "").length() < text.length()) {
      System.out.println(text.replaceAll("[\\w ]*", ""));
    }
  }
}
