/*
 * Renames the root element's datemodified attribute to date-modified, keeping its value; documents
 * without it are left unchanged.
 */
package com.elnovio.upgrade.agent.base.hosts;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class DocumentDescriptorUtil {
  public static void adjustAttributes(final Document document) {
    final Element node = document.getDocumentElement();

    // If both attributes exist, the old value overwrites date-modified.
    if (node.hasAttribute("datemodified")) {
      node.setAttribute("date-modified", node.getAttribute("datemodified"));
      node.removeAttribute("datemodified");
    }
  }

  private DocumentDescriptorUtil() {
  }
}
