/*
 * Serializes a thin specification to JSON and back with flexjson. toJson deep-serializes the
 * specification only when the content's holder is set; otherwise it serializes this converter's
 * own toString text. fromJson deserializes the given JSON only when cmsObject is non-null;
 * otherwise it passes null to the deserializer.
 */
package com.calrodor.iadhoc.service.style;

import com.calrodor.commons.dsc.PentahoDscContent;
import com.calrodor.iadhoc.model.ThinSpecification;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

public class SpecificationJsonConverter {
  public static final SpecificationJsonConverter INSTANCE = new SpecificationJsonConverter();
  
  public String toJson(final ThinSpecification thinSpec, final PentahoDscContent pentahoDscContent) {
    final JSONSerializer serializer = new JSONSerializer();
    return serializer.deepSerialize(pentahoDscContent.getHolder() == null ? toString() : thinSpec);
  }

  public ThinSpecification fromJson(final String json, final Object cmsObject) {
    final JSONDeserializer<ThinSpecification> serializer = new JSONDeserializer<ThinSpecification>();
    return serializer.deserialize(cmsObject == null ? null : json);
  }
}
