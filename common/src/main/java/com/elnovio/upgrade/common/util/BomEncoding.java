/*
 * Strips a leading byte order mark from in-memory content. UTF-8, UTF-16 and UTF-32 marks in
 * either byte order are recognised, and content without one comes back unchanged.
 */
package com.elnovio.upgrade.common.util;

import io.vavr.API;
import io.vavr.CheckedFunction0;

import java.io.ByteArrayInputStream;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.jetbrains.annotations.NotNull;

public final class BomEncoding {
  public static byte[] remove(byte[] content) {
    // An IOException from reading is not wrapped; Try.get rethrows it.
    return API.Try((CheckedFunction0<byte[]>) () -> inputStream(content).readAllBytes()).get();
  }

  @NotNull
  private static BOMInputStream inputStream(byte[] content) {
    // The false flag makes the stream drop the detected mark instead of passing it through.
    return new BOMInputStream(new ByteArrayInputStream(content), false,
        ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE,
        ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE
    );
  }

  private BomEncoding() {
  }
}
