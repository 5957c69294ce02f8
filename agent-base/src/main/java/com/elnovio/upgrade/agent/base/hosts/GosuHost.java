package com.elnovio.upgrade.agent.base.hosts;

import java.io.File;

/**
 * A GosuHost is an item containing one or more Gosu fragments which can be processed
 * during upgrade.
 *
 */
public interface GosuHost {
  /**
   * May return null; the path helpers in GosuHosts treat that as "no match". May also throw, which
   * the filters turn into a warning.
   */
  public File getSourceFile();
  public String getName();
  /**
   *
   * @return null if this host is valid (no errors found), or a message if there are validation errors
   * @throws Exception in case validation went wild in a very bad way
   */
  public String getValidationError() throws Exception;

  /**
   * Upgrades source file content as bytes.
   * If analyzer cannot target this host source, returns host source unmodified.
   */
  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception;
}
