/*
 * Defines the CanvasInfo GraphQL query for the Apollo client and maps its JSON reply into
 * immutable Java objects. A caller supplies an organization id through the constructor or the
 * Builder. The client sends QUERY_DOCUMENT or OPERATION_ID with what Variables marshals, then
 * parses the reply with the mapper from responseFieldMapper(). That mapper reads the appCanvases
 * list and passes each element to AppCanvase.Mapper, which reads five scalars and hands the nested
 * app object to App.Mapper. Each result class can write itself back out through marshaller(),
 * walking its $responseFields table in the same order its mapper reads it, and caches toString and
 * hashCode after first use.
 */
package prilatia.net.optixapp;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import prilatia.net.optixapp.type.CustomType;

/**
 * App canvases (web pages of installed apps) of one organization, with the client id of the app
 * each belongs to.
 */
public final class CanvasInfoQuery implements Query<CanvasInfoQuery.Data, CanvasInfoQuery.Data, CanvasInfoQuery.Variables> {
  /**
   * Server-side id for this exact query text; if QUERY_DOCUMENT changes, this id must be changed
   * to match.
   */
  public static final String OPERATION_ID = "4826eedddb91da06ca274d4e72cc2776eb49dac9b3c4bfd9b3b03db247964afa";

  /**
   * Every field selected here needs a matching entry, at the same nesting, in a $responseFields
   * table below, because the mappers read only what those tables list. A field added to this text
   * alone is requested from the server but never read into the result objects.
   */
  public static final String QUERY_DOCUMENT = "query CanvasInfo($organization_id: ID!) {\n" +
      "  appCanvases(organization_id: $organization_id) {\n" +
      "    __typename\n" +
      "    url\n" +
      "    title\n" +
      "    type\n" +
      "    identification\n" +
      "    app {\n" +
      "      __typename\n" +
      "      client_id\n" +
      "    }\n" +
      "  }\n" +
      "}";

  /**
   * One shared instance for all queries of this kind; name() returns the label that the client
   * pairs with the query text.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "CanvasInfo";
    }
  };

  private final CanvasInfoQuery.Variables variables;

  /**
   * The null check runs before Variables is built, so no query object exists without an
   * organization id and the value map never holds null.
   */
  public CanvasInfoQuery(@NotNull String organization_id) {
    Utils.checkNotNull(organization_id, "organization_id == null");
    variables = new CanvasInfoQuery.Variables(organization_id);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  /**
   * Data serves as both the raw and the wrapped result type, so the parsed data is handed back
   * unchanged.
   */
  @Override
  public CanvasInfoQuery.Data wrapData(CanvasInfoQuery.Data data) {
    return data;
  }

  @Override
  public CanvasInfoQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<CanvasInfoQuery.Data> responseFieldMapper() {
    // A new mapper on each call, so no read state is shared between responses.
    return new Data.Mapper();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Mutable holder for the one argument. build() can be called more than once, and each call makes
   * a new query from the id held at that moment.
   */
  public static final class Builder {
    private @NotNull String organization_id;

    Builder() {
    }

    /**
     * Stores the value as given, null included, and returns the same builder for chaining. If this
     * is called more than once, the last value wins.
     */
    public Builder organization_id(@NotNull String organization_id) {
      this.organization_id = organization_id;
      return this;
    }

    /**
     * Fails here, not at request time, when organization_id was never set.
     */
    public CanvasInfoQuery build() {
      Utils.checkNotNull(organization_id, "organization_id == null");
      return new CanvasInfoQuery(organization_id);
    }
  }

  /**
   * Only variable: the organization (venue) whose app canvases are asked for, as a GraphQL ID.
   */
  public static final class Variables extends Operation.Variables {
    private final @NotNull String organization_id;

    /**
     * Insertion-ordered map holding the single organization_id entry, filled once in the
     * constructor. It is transient, so Java serialization of Variables skips it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@NotNull String organization_id) {
      this.organization_id = organization_id;
      this.valueMap.put("organization_id", organization_id);
    }

    public @NotNull String organization_id() {
      return organization_id;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view, so they cannot add or replace variables. The view still
      // reflects the one entry that the constructor put in.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // A new marshaller is made on each call. It reads the final field, so every marshaller from
      // one Variables writes the same id.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The variable is a GraphQL ID, written through the ID scalar type.
          writer.writeCustom("organization_id", CustomType.ID, organization_id);
        }
      };
    }
  }

  /**
   * Result root; the list is null when the server sends none.
   */
  public static class Data implements Operation.Data {
    /**
     * One list field. Its argument map says that the organization_id argument takes the value of
     * the operation variable of the same name, so the id comes from Variables at request time and
     * is not stored here. The true flag marks the field as optional, which matches the nullable
     * appCanvases.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("appCanvases", "appCanvases", new UnmodifiableMapBuilder<String, Object>(1)
      .put("organization_id", new UnmodifiableMapBuilder<String, Object>(2)
        .put("kind", "Variable")
        .put("variableName", "organization_id")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final List<AppCanvase> appCanvases;

    /**
     * Filled by the first toString() call. The fields it prints are final, so the cached text
     * stays accurate.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    /**
     * Set only after $hashCode has been written. Both fields are volatile, so a thread that sees
     * true here also sees the stored hash.
     */
    private transient volatile boolean $hashCodeMemoized;

    public Data(@Nullable List<AppCanvase> appCanvases) {
      this.appCanvases = appCanvases;
    }

    @Nullable
    public List<AppCanvase> appCanvases() {
      return this.appCanvases;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes each canvas as a nested object through that canvas's own marshaller, in list
          // order.
          writer.writeList($responseFields[0], appCanvases, new ResponseWriter.ListWriter<AppCanvase>() {
            @Override
            public void write(List<AppCanvase> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (AppCanvase item : items) {
                listItemWriter.writeObject(item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "appCanvases=" + appCanvases
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      // Identity is checked first. Otherwise two results are equal when both lists are null, or
      // when the lists match element by element in order. The same canvases in a different order
      // therefore compare unequal.
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        return ((this.appCanvases == null) ? (that.appCanvases == null) : this.appCanvases.equals(that.appCanvases));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Computed once per instance. h starts at 1, is multiplied by 1000003, then XORed with the
      // list's hash, which is 0 for a null list. For a null list the cached value is 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (appCanvases == null) ? 0 : appCanvases.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One AppCanvase mapper serves every element of the list. Its only field is its own App
       * mapper.
       */
      final AppCanvase.Mapper appCanvaseFieldMapper = new AppCanvase.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readList calls this reader once for each array element, and each element is parsed as an
        // object by appCanvaseFieldMapper.
        final List<AppCanvase> appCanvases = reader.readList($responseFields[0], new ResponseReader.ListReader<AppCanvase>() {
          @Override
          public AppCanvase read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<AppCanvase>() {
              @Override
              public AppCanvase read(ResponseReader reader) {
                return appCanvaseFieldMapper.map(reader);
              }
            });
          }
        });
        return new Data(appCanvases);
      }
    }
  }

  /**
   * One canvas. type is the place it is shown (e.g. MOBILE_MODAL); client_id and identification
   * name it in canvas links and commands.
   */
  public static class AppCanvase {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("url", "url", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("type", "type", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("identification", "identification", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("app", "app", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String url;

    @Nullable
    final String title;

    @NotNull
    final String type;

    @NotNull
    final String identification;

    @NotNull
    final App app;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Every field except title goes through checkNotNull. A reply that lacks url, type,
     * identification, app or __typename therefore fails while it is being mapped, with the field's
     * name in the message, and no partly filled canvas is produced.
     */
    public AppCanvase(@NotNull String __typename, @NotNull String url, @Nullable String title, @NotNull String type, @NotNull String identification, @NotNull App app) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.url = Utils.checkNotNull(url, "url == null");
      this.title = title;
      this.type = Utils.checkNotNull(type, "type == null");
      this.identification = Utils.checkNotNull(identification, "identification == null");
      this.app = Utils.checkNotNull(app, "app == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String url() {
      return this.url;
    }

    @Nullable
    public String title() {
      return this.title;
    }

    @NotNull
    public String type() {
      return this.type;
    }

    @NotNull
    public String identification() {
      return this.identification;
    }

    @NotNull
    public App app() {
      return this.app;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], url);
          writer.writeString($responseFields[2], title);
          writer.writeString($responseFields[3], type);
          writer.writeString($responseFields[4], identification);
          // After construction app is never null, so its marshaller is called with no null guard.
          writer.writeObject($responseFields[5], app.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "AppCanvase{"
          + "__typename=" + __typename + ", "
          + "url=" + url + ", "
          + "title=" + title + ", "
          + "type=" + type + ", "
          + "identification=" + identification + ", "
          + "app=" + app
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AppCanvase) {
        AppCanvase that = (AppCanvase) o;
        // title is the only field compared null-safely. Every other field is non-null because of
        // the constructor's checks, so equals is called on it directly.
        return this.__typename.equals(that.__typename)
          && this.url.equals(that.url)
          && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
          && this.type.equals(that.type)
          && this.identification.equals(that.identification)
          && this.app.equals(that.app);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Runs six rounds, one per field in declaration order: multiply by 1000003, then XOR in the
      // field's hash. A null title contributes 0. Int overflow simply wraps around.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= url.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= type.hashCode();
        h *= 1000003;
        h ^= identification.hashCode();
        h *= 1000003;
        h ^= app.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<AppCanvase> {
      /**
       * Built once per AppCanvase mapper and reused for the app object of every canvas.
       */
      final App.Mapper appFieldMapper = new App.Mapper();

      @Override
      public AppCanvase map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String url = reader.readString($responseFields[1]);
        final String title = reader.readString($responseFields[2]);
        final String type = reader.readString($responseFields[3]);
        final String identification = reader.readString($responseFields[4]);
        // The nested app object is read with a reader scoped to that object, and App.Mapper turns
        // it into an App.
        final App app = reader.readObject($responseFields[5], new ResponseReader.ObjectReader<App>() {
          @Override
          public App read(ResponseReader reader) {
            return appFieldMapper.map(reader);
          }
        });
        // A missing required field arrives here as null, and the constructor rejects it.
        return new AppCanvase(__typename, url, title, type, identification, app);
      }
    }
  }

  /**
   * The app that owns a canvas. Both selected fields are required.
   */
  public static class App {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("client_id", "client_id", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String client_id;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Both fields are checked, so a reply whose app lacks client_id fails while the canvas list is
     * being mapped.
     */
    public App(@NotNull String __typename, @NotNull String client_id) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.client_id = Utils.checkNotNull(client_id, "client_id == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String client_id() {
      return this.client_id;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], client_id);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "App{"
          + "__typename=" + __typename + ", "
          + "client_id=" + client_id
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof App) {
        App that = (App) o;
        return this.__typename.equals(that.__typename)
          && this.client_id.equals(that.client_id);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // If a is the hash of __typename and b the hash of client_id, the result is ((1000003 ^ a) *
      // 1000003) ^ b. Swapping the two values therefore usually changes the hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= client_id.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Keeps no state. It reads the two strings in table order and leaves the null checks to the
     * constructor.
     */
    public static final class Mapper implements ResponseFieldMapper<App> {
      @Override
      public App map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String client_id = reader.readString($responseFields[1]);
        return new App(__typename, client_id);
      }
    }
  }
}
