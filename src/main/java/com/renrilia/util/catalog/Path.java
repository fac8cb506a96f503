/*
 * Wraps a catalog path string, which toString returns unchanged.
 */
package com.renrilia.util.catalog;

/**
 * 目录路径
 */
public class Path {

  protected String path;

  public Path(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  @Override
  public String toString() {
    return path;
  }
}
