/*
 * Extends a copied base search config with a URL and a REST port; equality is delegated to
 * ReflectUtils.fieldsEquals, and the hash is taken from the object's JSON string.
 */
package com.elneza.wp.comms.search.config;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.ReflectUtils;

import java.util.Objects;

import lombok.Data;

/**
 * Rest search config
 *
 */
@Data
public class RestSearchConfig extends SearchConfig {

  private String url;
  private Integer restPort;
  
  public RestSearchConfig(SearchConfig config, String url, int restPort) {
    super(config);
    this.url = url;
    this.restPort = restPort;
  }
  
  @Override
  public boolean equals(Object obj) {
    try {
      return ReflectUtils.fieldsEquals(this, obj);
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(JsonUtils.objectToJsonString(this));
  }
}
