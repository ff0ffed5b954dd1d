/*
 * Declares the GraphQL ID scalar for Apollo, so fields of that type map to Java String.
 */
package prilatia.net.optixapp.type;

import com.apollographql.apollo.api.ScalarType;

public enum CustomType implements ScalarType {
  ID {
    public Class javaType() {
      return String.class;
    }

    public String typeName() {
      return "ID";
    }
  }
}
