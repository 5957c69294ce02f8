/*
 * Checks that Transformations.reduce applies the edits gathered by TextTransformationBuilder. Each
 * span counts offsets in the original text, with the end excluded.
 */
package com.elnovio.upgrade.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransformationsTest {

  @Test
  void appliesReplacementsAndInsertsToTheSourceText() {
    TextTransformationBuilder builder = new TextTransformationBuilder("uses a.B\nvar x = foo");
    // Offsets 5 to 8 cover "a.B" in "uses a.B", so it becomes "c.D".
    builder.startChange().transform(new Span(5, 8), "c.D").finish();
    // One change may hold several edits. Prepend inserts before "var" (9 to 12) and append inserts
    // after "foo" (17 to 20), keeping the spanned text.
    builder.startChange().prepend(new Span(9, 12), "final ").append(new Span(17, 20), "()").finish();

    assertEquals("uses c.D\nfinal var x = foo()", Transformations.reduce(builder.build()));
  }

  @Test
  void dropsTheLaterOfTwoOverlappingChangesAndReportsIt() {
    TextTransformationBuilder builder = new TextTransformationBuilder("abcdef");
    builder.startChange().transform(new Span(1, 4), "X").finish();
    // This edit, "cde" at 2 to 5, overlaps "bcd" at 1 to 4, so only X is applied. The hinted span,
    // 1 to 5, covers both spans.
    builder.startChange().transform(new Span(2, 5), "Y").finish();
    List<Span> hinted = new ArrayList<>();

    String result = Transformations.reduce(builder.build(), null, new UpgradeHints() {
      public void startFile(File file) {
      }

      public void hint(String description, String linkText) {
      }

      public void hint(String description, String linkText, Span span) {
        hinted.add(span);
      }

      public void error(String description) {
      }

      public void error(String description, Exception e) {
      }

      public void write() {
      }
    });

    assertEquals("aXef", result);
    assertEquals(List.of(new Span(1, 5)), hinted);
  }
}
