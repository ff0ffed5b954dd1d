/*
 * Describes a GraphQL query named Ping, with no variables, that asks for the ping object's
 * __typename and status and turns the response into immutable values. Apollo reads the response
 * through responseFieldMapper(): Data.Mapper reads the single ping object and hands its nested
 * reader to Ping.Mapper, which reads the two strings. The constructors reject nulls, so a response
 * lacking either string fails during mapping. Each value type also has a marshaller that writes
 * the same fields back in the same order, plus a cached toString and hashCode.
 */
package prilatia.net.optixapp;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Data serves as both the raw and the wrapped result type, so wrapData passes the value through
 * unchanged.
 */
public final class PingQuery implements Query<PingQuery.Data, PingQuery.Data, Operation.Variables> {
  public static final String OPERATION_ID = "ceeb2d97ff38f378785b48ea39fce00c8166168e68ed2e46fc654cc66ec5bb2d";

  /**
   * The query text sent to the server; the fields requested here must match the ResponseField
   * entries below, since the mappers read exactly those names.
   */
  public static final String QUERY_DOCUMENT = "query Ping {\n" +
      "  ping {\n" +
      "    __typename\n" +
      "    status\n" +
      "  }\n" +
      "}";

  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "Ping";
    }
  };

  private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public Operation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  @Override
  public Data wrapData(Data data) {
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Builder has nothing to configure; build() returns a new PingQuery on each call, and the
   * builder's constructor is package-private, so callers outside the package start from this
   * method.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    Builder() {
    }

    public PingQuery build() {
      return new PingQuery();
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The false argument marks ping as non-optional; marshaller() and Mapper reach this array by
     * index, so index 0 must stay the ping field.
     */
    static final ResponseField[] $responseFields = {
        ResponseField.forObject("ping", "ping", null, false, Collections.emptyList())
    };

    @NotNull
    final Ping ping;

    /**
     * The cache fields are transient so they are not serialized, and volatile so a value cached on
     * one thread is seen by others; because ping is final, a cached value cannot go stale.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Data(@NotNull Ping ping) {
      this.ping = Utils.checkNotNull(ping, "ping == null");
    }

    @NotNull
    public Ping ping() {
      return this.ping;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeObject($responseFields[0], ping.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
            + "ping=" + ping
            + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        return this.ping.equals(that.ping);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // A separate flag records whether the hash is cached, because a computed hash of 0 could not
      // be told apart from the unset default. For example, with ping.hashCode() equal to 5, h
      // becomes 1000003 ^ 5 = 1000006.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= ping.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final Ping.Mapper pingFieldMapper = new Ping.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject passes the callback a reader positioned on the nested ping object, so
        // Ping.Mapper reads __typename and status relative to that object.
        final Ping ping = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<Ping>() {
          @Override
          public Ping read(ResponseReader reader) {
            return pingFieldMapper.map(reader);
          }
        });
        return new Data(ping);
      }
    }
  }

  public static class Ping {
    /**
     * Index 0 is __typename and index 1 is status; the marshaller and Mapper both rely on this
     * order, and the false flags mark both strings as non-optional.
     */
    static final ResponseField[] $responseFields = {
        ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
        ResponseField.forString("status", "status", null, false, Collections.emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String status;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Ping(@NotNull String __typename, @NotNull String status) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.status = Utils.checkNotNull(status, "status == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String status() {
      return this.status;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], status);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Ping{"
            + "__typename=" + __typename + ", "
            + "status=" + status
            + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Ping) {
        Ping that = (Ping) o;
        return this.__typename.equals(that.__typename)
            && this.status.equals(that.status);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Uses the same memoized scheme as Data: starting from 1, each field is folded in by
      // multiplying by 1000003 and XOR-ing its hash, so swapping the two string values generally
      // changes the result.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= status.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Ping> {
      @Override
      public Ping map(ResponseReader reader) {
        // A null from either read makes the Ping constructor fail in checkNotNull with the
        // matching message.
        final String __typename = reader.readString($responseFields[0]);
        final String status = reader.readString($responseFields[1]);
        return new Ping(__typename, status);
      }
    }
  }
}
