/*
 * Property set whose lookups fall back to a provider callback when the local map has no entry for
 * the name.
 */
package com.renrilia.settings;

/**
 * 从数据提供者读取变量的只读变量集
 */
public class DataProviderProperties extends DefaultProperties {

  /**
   * 数据提供者
   */
  public interface DataProvider {
    String getValue(String name);
  }

  protected DataProvider provider;

  public DataProviderProperties(DataProvider provider) {
    this.provider = provider;
  }

  @Override
  protected String get(String name) {
    String value = super.get(name);
    // Only a missing local entry consults the provider. An empty string stored locally is returned
    // as it is.
    return value == null && provider != null ? provider.getValue(name) : value;
  }
}
