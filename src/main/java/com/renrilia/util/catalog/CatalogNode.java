/*
 * Anything placed in a catalog that can report its Path.
 */
package com.renrilia.util.catalog;

/**
 * 目录节点
 */
public interface CatalogNode {
  Path getPath();
}
