/*
 * Defines the HomeScreen GraphQL query for the Apollo client and maps its reply into immutable
 * Java objects. A caller gives a location id; the client sends QUERY_DOCUMENT or OPERATION_ID with
 * what Variables marshals, then parses the reply with Data.Mapper. That mapper reads
 * mobileHomeScreen and me. Groups are read by Group.Mapper, and each section goes through
 * Section.Mapper, which tests __typename against five known section types in a fixed order and
 * falls back to a class that keeps only the type name. Each result class writes itself back out in
 * the order its mapper reads, and caches toString and hashCode.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import prilatia.net.optixapp.type.BookingAsType;
import prilatia.net.optixapp.type.BookingPlanUsageType;
import prilatia.net.optixapp.type.ContentGroupItemActionTypes;
import prilatia.net.optixapp.type.CustomType;
import prilatia.net.optixapp.type.InviteeStatus;

/**
 * Home screen of one location: its content group sections (actions, articles, availability,
 * bookings, canvases) and the id of the signed-in user.
 */
public final class HomeScreenQuery implements Query<HomeScreenQuery.Data, HomeScreenQuery.Data, HomeScreenQuery.Variables> {
  /**
   * Server-side id for this exact query text; if QUERY_DOCUMENT changes, this id must be changed
   * to match.
   */
  public static final String OPERATION_ID = "2b5f4248237a1e272a9364b87dcbdd1ad48c615e5ce8befa7760f63c7678ead4";

  /**
   * Has five inline fragments, one per known section type. Each fragment repeats title,
   * description, link_target, link_text and pinned, because fields are selected per fragment. A
   * field added here is read only if the matching $responseFields table and mapper list it too.
   * The me block is a second root field and is read separately from mobileHomeScreen.
   */
  public static final String QUERY_DOCUMENT = "query HomeScreen($location_id: ID!) {\n" +
      "  mobileHomeScreen(location_id: $location_id) {\n" +
      "    __typename\n" +
      "    groups {\n" +
      "      __typename\n" +
      "      sections {\n" +
      "        __typename\n" +
      "        ... on ContentGroupSectionActions {\n" +
      "          title\n" +
      "          description\n" +
      "          link_target\n" +
      "          link_text\n" +
      "          pinned\n" +
      "          items {\n" +
      "            __typename\n" +
      "            type\n" +
      "            title\n" +
      "            link_target\n" +
      "            image\n" +
      "          }\n" +
      "        }\n" +
      "        ... on ContentGroupSectionArticles {\n" +
      "          title\n" +
      "          description\n" +
      "          link_target\n" +
      "          link_text\n" +
      "          pinned\n" +
      "          items {\n" +
      "            __typename\n" +
      "            title\n" +
      "            description\n" +
      "            image\n" +
      "            url\n" +
      "            link_target\n" +
      "          }\n" +
      "        }\n" +
      "        ... on ContentGroupSectionAvailability {\n" +
      "          title\n" +
      "          description\n" +
      "          link_target\n" +
      "          link_text\n" +
      "          pinned\n" +
      "          items {\n" +
      "            __typename\n" +
      "            resource {\n" +
      "              __typename\n" +
      "              booking_group_id\n" +
      "              resource_id\n" +
      "              title\n" +
      "              picture {\n" +
      "                __typename\n" +
      "                xlarge\n" +
      "                large\n" +
      "                xlarge_2x\n" +
      "                thumb\n" +
      "              }\n" +
      "              minimum_booking\n" +
      "              maximum_booking\n" +
      "              fullday_booking\n" +
      "              max_future_days\n" +
      "              capacity\n" +
      "              description\n" +
      "            }\n" +
      "            availability {\n" +
      "              __typename\n" +
      "              start\n" +
      "              end\n" +
      "            }\n" +
      "          }\n" +
      "        }\n" +
      "        ... on ContentGroupSectionBookings {\n" +
      "          title\n" +
      "          description\n" +
      "          link_target\n" +
      "          link_text\n" +
      "          pinned\n" +
      "          items {\n" +
      "            __typename\n" +
      "            booking {\n" +
      "              __typename\n" +
      "              booking_id\n" +
      "              title\n" +
      "              body\n" +
      "              check_in_timestamp\n" +
      "              check_out_timestamp\n" +
      "              resource {\n" +
      "                __typename\n" +
      "                booked_as\n" +
      "                resource_id\n" +
      "                title\n" +
      "                picture {\n" +
      "                  __typename\n" +
      "                  large\n" +
      "                }\n" +
      "                maximum_booking\n" +
      "              }\n" +
      "              user {\n" +
      "                __typename\n" +
      "                user_id\n" +
      "              }\n" +
      "              cost {\n" +
      "                __typename\n" +
      "                total_amount\n" +
      "                tax_rate\n" +
      "              }\n" +
      "              plan_usage {\n" +
      "                __typename\n" +
      "                plan {\n" +
      "                  __typename\n" +
      "                  plan_id\n" +
      "                  name\n" +
      "                  unit\n" +
      "                  credit\n" +
      "                }\n" +
      "                type\n" +
      "                credit_used\n" +
      "              }\n" +
      "              online_meeting {\n" +
      "                __typename\n" +
      "                join_url\n" +
      "                toll_number\n" +
      "                toll_free_number\n" +
      "                pass_code\n" +
      "              }\n" +
      "              invitees {\n" +
      "                __typename\n" +
      "                status\n" +
      "                user {\n" +
      "                  __typename\n" +
      "                  user_id\n" +
      "                  name\n" +
      "                  surname\n" +
      "                  email\n" +
      "                  picture {\n" +
      "                    __typename\n" +
      "                    thumb_2x\n" +
      "                  }\n" +
      "                }\n" +
      "              }\n" +
      "            }\n" +
      "          }\n" +
      "        }\n" +
      "        ... on ContentGroupSectionCanvases {\n" +
      "          title\n" +
      "          description\n" +
      "          link_target\n" +
      "          link_text\n" +
      "          pinned\n" +
      "          height\n" +
      "          items {\n" +
      "            __typename\n" +
      "            canvas {\n" +
      "              __typename\n" +
      "              url\n" +
      "            }\n" +
      "          }\n" +
      "        }\n" +
      "      }\n" +
      "    }\n" +
      "  }\n" +
      "  me {\n" +
      "    __typename\n" +
      "    user {\n" +
      "      __typename\n" +
      "      user_id\n" +
      "    }\n" +
      "  }\n" +
      "}";

  /**
   * One shared instance; name() returns the label that the client sends along with the query text.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "HomeScreen";
    }
  };

  private final HomeScreenQuery.Variables variables;

  /**
   * The check runs before Variables is built, so every query object carries a location id and the
   * value map never holds null.
   */
  public HomeScreenQuery(@NotNull String location_id) {
    Utils.checkNotNull(location_id, "location_id == null");
    variables = new HomeScreenQuery.Variables(location_id);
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
   * Data is both the raw and the wrapped result type, so no conversion takes place here.
   */
  @Override
  public HomeScreenQuery.Data wrapData(HomeScreenQuery.Data data) {
    return data;
  }

  @Override
  public HomeScreenQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<HomeScreenQuery.Data> responseFieldMapper() {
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
   * Mutable holder for the one argument. Each build() call makes a new query from the id held at
   * that moment.
   */
  public static final class Builder {
    private @NotNull String location_id;

    Builder() {
    }

    /**
     * Accepts any value, null included, and returns this builder for chaining. A later call
     * replaces the earlier value.
     */
    public Builder location_id(@NotNull String location_id) {
      this.location_id = location_id;
      return this;
    }

    /**
     * Fails here, not at request time, when location_id was never set.
     */
    public HomeScreenQuery build() {
      Utils.checkNotNull(location_id, "location_id == null");
      return new HomeScreenQuery(location_id);
    }
  }

  /**
   * Only variable: the location whose home screen is asked for, as a GraphQL ID.
   */
  public static final class Variables extends Operation.Variables {
    private final @NotNull String location_id;

    /**
     * Insertion-ordered map with the single location_id entry, put there by the constructor. It is
     * transient, so Java serialization skips it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@NotNull String location_id) {
      this.location_id = location_id;
      this.valueMap.put("location_id", location_id);
    }

    public @NotNull String location_id() {
      return location_id;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view, so callers cannot add variables. The view shows the
      // constructor's entry.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Each call returns a new marshaller. It reads the final location_id field, so every
      // marshaller from one Variables writes the same id.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The variable is a GraphQL ID, written through the ID scalar type.
          writer.writeCustom("location_id", CustomType.ID, location_id);
        }
      };
    }
  }

  /**
   * Result root. Both fields are required, so a response without either fails in the
   * constructor, not later.
   */
  public static class Data implements Operation.Data {
    /**
     * Two required root fields. mobileHomeScreen takes a location_id argument whose value comes
     * from the operation variable of that name at request time. me takes no arguments. Index 0 and
     * index 1 are used by position in the marshaller and the mapper.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("mobileHomeScreen", "mobileHomeScreen", new UnmodifiableMapBuilder<String, Object>(1)
      .put("location_id", new UnmodifiableMapBuilder<String, Object>(2)
        .put("kind", "Variable")
        .put("variableName", "location_id")
        .build())
      .build(), false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("me", "me", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final MobileHomeScreen mobileHomeScreen;

    @NotNull
    final Me me;

    /**
     * Text cache, built on the first toString() call. It stays valid because every field of a
     * result class is final.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    /**
     * Written after $hashCode. Because both are volatile, a reader that sees this flag as true
     * also sees the finished hash. Two threads racing can both compute the hash and store it.
     */
    private transient volatile boolean $hashCodeMemoized;

    public Data(@NotNull MobileHomeScreen mobileHomeScreen, @NotNull Me me) {
      this.mobileHomeScreen = Utils.checkNotNull(mobileHomeScreen, "mobileHomeScreen == null");
      this.me = Utils.checkNotNull(me, "me == null");
    }

    @NotNull
    public MobileHomeScreen mobileHomeScreen() {
      return this.mobileHomeScreen;
    }

    @NotNull
    public Me me() {
      return this.me;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Both children are non-null after construction, so their marshallers are called without
          // null guards.
          writer.writeObject($responseFields[0], mobileHomeScreen.marshaller());
          writer.writeObject($responseFields[1], me.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "mobileHomeScreen=" + mobileHomeScreen + ", "
          + "me=" + me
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
        // Both fields are required, so equals is called on each one directly, with no null branch.
        return this.mobileHomeScreen.equals(that.mobileHomeScreen)
          && this.me.equals(that.me);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Gives ((1000003 ^ m) * 1000003) ^ e, where m is the hash of mobileHomeScreen and e is the
      // hash of me. It is computed only on the first call.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= mobileHomeScreen.hashCode();
        h *= 1000003;
        h ^= me.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Child mappers are created once per Data.Mapper. Since responseFieldMapper() builds a new
       * Data.Mapper per response, they are not shared across responses.
       */
      final MobileHomeScreen.Mapper mobileHomeScreenFieldMapper = new MobileHomeScreen.Mapper();
      final Me.Mapper meFieldMapper = new Me.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // Reads the mobileHomeScreen object with a reader scoped to it. The reader's result passes
        // straight into the Data constructor, which rejects null.
        final MobileHomeScreen mobileHomeScreen = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<MobileHomeScreen>() {
          @Override
          public MobileHomeScreen read(ResponseReader reader) {
            return mobileHomeScreenFieldMapper.map(reader);
          }
        });
        // me is read after mobileHomeScreen. Both reads use field definitions from the same static
        // table.
        final Me me = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Me>() {
          @Override
          public Me read(ResponseReader reader) {
            return meFieldMapper.map(reader);
          }
        });
        return new Data(mobileHomeScreen, me);
      }
    }
  }

  /**
   * The home screen of one location: its content groups, in display order.
   */
  public static class MobileHomeScreen {
    /**
     * Both fields are required. groups is a list of objects, each one parsed by Group.Mapper.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("groups", "groups", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final List<Group> groups;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * A reply in which groups is missing fails here. An empty list is accepted and gives a home
     * screen with no groups.
     */
    public MobileHomeScreen(@NotNull String __typename, @NotNull List<Group> groups) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.groups = Utils.checkNotNull(groups, "groups == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public List<Group> groups() {
      return this.groups;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Each group is written through its own marshaller, keeping the list order the server
          // sent.
          writer.writeList($responseFields[1], groups, new ResponseWriter.ListWriter<Group>() {
            @Override
            public void write(List<Group> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Group item : items) {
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
        $toString = "MobileHomeScreen{"
          + "__typename=" + __typename + ", "
          + "groups=" + groups
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof MobileHomeScreen) {
        MobileHomeScreen that = (MobileHomeScreen) o;
        // Groups are compared by List.equals, so the order of groups is part of equality.
        return this.__typename.equals(that.__typename)
          && this.groups.equals(that.groups);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Folds __typename, then groups, into h with the same multiply-and-XOR step. An empty groups
      // list still contributes its List hash, which is 1.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= groups.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<MobileHomeScreen> {
      /**
       * One Group.Mapper is reused for every group in the list.
       */
      final Group.Mapper groupFieldMapper = new Group.Mapper();

      @Override
      public MobileHomeScreen map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Called once for each element of the groups array. Every element is parsed as an object
        // through groupFieldMapper.
        final List<Group> groups = reader.readList($responseFields[1], new ResponseReader.ListReader<Group>() {
          @Override
          public Group read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Group>() {
              @Override
              public Group read(ResponseReader reader) {
                return groupFieldMapper.map(reader);
              }
            });
          }
        });
        return new MobileHomeScreen(__typename, groups);
      }
    }
  }

  /**
   * A content group; its sections may be absent.
   */
  public static class Group {
    /**
     * sections carries the optional flag, so a group may come back with null in place of a list.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("sections", "sections", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final List<Section> sections;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked. sections may be null, and code that reads sections() has to
     * handle that.
     */
    public Group(@NotNull String __typename, @Nullable List<Section> sections) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.sections = sections;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public List<Section> sections() {
      return this.sections;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Each section is written through its own marshaller. The concrete section class
          // therefore decides which fields appear for it.
          writer.writeList($responseFields[1], sections, new ResponseWriter.ListWriter<Section>() {
            @Override
            public void write(List<Section> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Section item : items) {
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
        $toString = "Group{"
          + "__typename=" + __typename + ", "
          + "sections=" + sections
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Group) {
        Group that = (Group) o;
        // Null-safe for sections. Two groups that both have null sections and the same type name
        // are equal.
        return this.__typename.equals(that.__typename)
          && ((this.sections == null) ? (that.sections == null) : this.sections.equals(that.sections));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // A null sections list contributes 0, which an empty list does not: its List hash is 1.
        // The two cases therefore usually hash differently.
        h ^= (sections == null) ? 0 : sections.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Group> {
      /**
       * Section.Mapper does the type dispatch. One instance serves every section of the group.
       */
      final Section.Mapper sectionFieldMapper = new Section.Mapper();

      @Override
      public Group map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Each section element is handed to the dispatching Section mapper, which picks the
        // concrete class.
        final List<Section> sections = reader.readList($responseFields[1], new ResponseReader.ListReader<Section>() {
          @Override
          public Section read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Section>() {
              @Override
              public Section read(ResponseReader reader) {
                return sectionFieldMapper.map(reader);
              }
            });
          }
        });
        return new Group(__typename, sections);
      }
    }
  }

  /**
   * A section of a content group. The mapper picks the implementation by __typename; a type
   * not listed here maps to AsContentGroupSection, which carries only the type name.
   */
  public interface Section {
    /**
     * Every implementation carries this field. Code holding a Section can branch on the server's
     * type name, even when the object is the fallback class.
     */
    @NotNull
    String __typename();

    /**
     * Each implementation writes only its own fields, so writing a list of mixed sections needs no
     * type test.
     */
    ResponseFieldMarshaller marshaller();

    /**
     * Holds one mapper per concrete section class. The five named types are tried in declaration
     * order before the fallback is used.
     */
    final class Mapper implements ResponseFieldMapper<Section> {
      final AsContentGroupSectionActions.Mapper asContentGroupSectionActionsFieldMapper = new AsContentGroupSectionActions.Mapper();
      final AsContentGroupSectionArticles.Mapper asContentGroupSectionArticlesFieldMapper = new AsContentGroupSectionArticles.Mapper();
      final AsContentGroupSectionAvailability.Mapper asContentGroupSectionAvailabilityFieldMapper = new AsContentGroupSectionAvailability.Mapper();
      final AsContentGroupSectionBookings.Mapper asContentGroupSectionBookingsFieldMapper = new AsContentGroupSectionBookings.Mapper();
      final AsContentGroupSectionCanvases.Mapper asContentGroupSectionCanvasesFieldMapper = new AsContentGroupSectionCanvases.Mapper();
      final AsContentGroupSection.Mapper asContentGroupSectionFieldMapper = new AsContentGroupSection.Mapper();

      @Override
      public Section map(ResponseReader reader) {
        // The inline-fragment field compares __typename with "ContentGroupSectionActions". The
        // reader is called only on a match; otherwise the result is null, and the next type is
        // tried.
        final AsContentGroupSectionActions asContentGroupSectionActions = reader.readConditional(ResponseField.forInlineFragment("__typename", "__typename", Arrays.asList("ContentGroupSectionActions")), new ResponseReader.ConditionalTypeReader<AsContentGroupSectionActions>() {
          @Override
          public AsContentGroupSectionActions read(String conditionalType, ResponseReader reader) {
            return asContentGroupSectionActionsFieldMapper.map(reader);
          }
        });
        // A match returns at once, so later fragments are never evaluated for this element.
        if (asContentGroupSectionActions != null) {
          return asContentGroupSectionActions;
        }
        final AsContentGroupSectionArticles asContentGroupSectionArticles = reader.readConditional(ResponseField.forInlineFragment("__typename", "__typename", Arrays.asList("ContentGroupSectionArticles")), new ResponseReader.ConditionalTypeReader<AsContentGroupSectionArticles>() {
          @Override
          public AsContentGroupSectionArticles read(String conditionalType, ResponseReader reader) {
            return asContentGroupSectionArticlesFieldMapper.map(reader);
          }
        });
        if (asContentGroupSectionArticles != null) {
          return asContentGroupSectionArticles;
        }
        final AsContentGroupSectionAvailability asContentGroupSectionAvailability = reader.readConditional(ResponseField.forInlineFragment("__typename", "__typename", Arrays.asList("ContentGroupSectionAvailability")), new ResponseReader.ConditionalTypeReader<AsContentGroupSectionAvailability>() {
          @Override
          public AsContentGroupSectionAvailability read(String conditionalType, ResponseReader reader) {
            return asContentGroupSectionAvailabilityFieldMapper.map(reader);
          }
        });
        if (asContentGroupSectionAvailability != null) {
          return asContentGroupSectionAvailability;
        }
        // A section whose __typename is "ContentGroupSectionBookings" gets null from the three
        // tries above, matches here, and is mapped by the bookings mapper.
        final AsContentGroupSectionBookings asContentGroupSectionBookings = reader.readConditional(ResponseField.forInlineFragment("__typename", "__typename", Arrays.asList("ContentGroupSectionBookings")), new ResponseReader.ConditionalTypeReader<AsContentGroupSectionBookings>() {
          @Override
          public AsContentGroupSectionBookings read(String conditionalType, ResponseReader reader) {
            return asContentGroupSectionBookingsFieldMapper.map(reader);
          }
        });
        if (asContentGroupSectionBookings != null) {
          return asContentGroupSectionBookings;
        }
        // The last named type. If it does not match either, control falls through to the fallback
        // mapper.
        final AsContentGroupSectionCanvases asContentGroupSectionCanvases = reader.readConditional(ResponseField.forInlineFragment("__typename", "__typename", Arrays.asList("ContentGroupSectionCanvases")), new ResponseReader.ConditionalTypeReader<AsContentGroupSectionCanvases>() {
          @Override
          public AsContentGroupSectionCanvases read(String conditionalType, ResponseReader reader) {
            return asContentGroupSectionCanvasesFieldMapper.map(reader);
          }
        });
        if (asContentGroupSectionCanvases != null) {
          return asContentGroupSectionCanvases;
        }
        // Any type name not matched above ends here. The result keeps only __typename, so no
        // section read by this mapper is ever null when __typename is present.
        return asContentGroupSectionFieldMapper.map(reader);
      }
    }
  }

  /**
   * Section of quick actions (check-in, booking shortcuts, canvases).
   */
  public static class AsContentGroupSectionActions implements Section {
    /**
     * Seven entries, indexed by position from 0 for __typename to 6 for items. items is the only
     * required field besides __typename; pinned is read as a Boolean.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("description", "description", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_target", "link_target", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_text", "link_text", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("pinned", "pinned", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("items", "items", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String title;

    @Nullable
    final String description;

    @Nullable
    final String link_target;

    @Nullable
    final String link_text;

    @Nullable
    final Boolean pinned;

    @NotNull
    final List<Item> items;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename and items are checked. A reply that lacks items fails here, while an empty
     * items list is accepted.
     */
    public AsContentGroupSectionActions(@NotNull String __typename, @Nullable String title, @Nullable String description, @Nullable String link_target, @Nullable String link_text, @Nullable Boolean pinned, @NotNull List<Item> items) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.title = title;
      this.description = description;
      this.link_target = link_target;
      this.link_text = link_text;
      this.pinned = pinned;
      this.items = Utils.checkNotNull(items, "items == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String title() {
      return this.title;
    }

    @Nullable
    public String description() {
      return this.description;
    }

    @Nullable
    public String link_target() {
      return this.link_target;
    }

    @Nullable
    public String link_text() {
      return this.link_text;
    }

    @Nullable
    public Boolean pinned() {
      return this.pinned;
    }

    @NotNull
    public List<Item> items() {
      return this.items;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], title);
          writer.writeString($responseFields[2], description);
          writer.writeString($responseFields[3], link_target);
          writer.writeString($responseFields[4], link_text);
          // pinned stays a nullable Boolean, so an absent value is written back as null, not as
          // false.
          writer.writeBoolean($responseFields[5], pinned);
          // Each action is written through Item's marshaller, in list order.
          writer.writeList($responseFields[6], items, new ResponseWriter.ListWriter<Item>() {
            @Override
            public void write(List<Item> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Item item : items) {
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
        $toString = "AsContentGroupSectionActions{"
          + "__typename=" + __typename + ", "
          + "title=" + title + ", "
          + "description=" + description + ", "
          + "link_target=" + link_target + ", "
          + "link_text=" + link_text + ", "
          + "pinned=" + pinned + ", "
          + "items=" + items
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AsContentGroupSectionActions) {
        AsContentGroupSectionActions that = (AsContentGroupSectionActions) o;
        // The five optional fields are compared null-safely. items is compared with List.equals,
        // so item order counts.
        return this.__typename.equals(that.__typename)
          && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
          && ((this.description == null) ? (that.description == null) : this.description.equals(that.description))
          && ((this.link_target == null) ? (that.link_target == null) : this.link_target.equals(that.link_target))
          && ((this.link_text == null) ? (that.link_text == null) : this.link_text.equals(that.link_text))
          && ((this.pinned == null) ? (that.pinned == null) : this.pinned.equals(that.pinned))
          && this.items.equals(that.items);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Seven rounds of multiply-and-XOR, one per field. Each null optional field adds 0 at its
      // position, so a null title and a null description still land at different steps.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        h ^= (link_target == null) ? 0 : link_target.hashCode();
        h *= 1000003;
        h ^= (link_text == null) ? 0 : link_text.hashCode();
        h *= 1000003;
        h ^= (pinned == null) ? 0 : pinned.hashCode();
        h *= 1000003;
        h ^= items.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<AsContentGroupSectionActions> {
      /**
       * One Item.Mapper is reused for all actions in this section.
       */
      final Item.Mapper itemFieldMapper = new Item.Mapper();

      @Override
      public AsContentGroupSectionActions map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String title = reader.readString($responseFields[1]);
        final String description = reader.readString($responseFields[2]);
        final String link_target = reader.readString($responseFields[3]);
        final String link_text = reader.readString($responseFields[4]);
        // readBoolean gives a Boolean, and it is kept boxed, so a missing pinned remains null.
        final Boolean pinned = reader.readBoolean($responseFields[5]);
        // Each element of items becomes an Item through itemFieldMapper.
        final List<Item> items = reader.readList($responseFields[6], new ResponseReader.ListReader<Item>() {
          @Override
          public Item read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Item>() {
              @Override
              public Item read(ResponseReader reader) {
                return itemFieldMapper.map(reader);
              }
            });
          }
        });
        return new AsContentGroupSectionActions(__typename, title, description, link_target, link_text, pinned, items);
      }
    }
  }

  /**
   * One action; its type decides how it is shown.
   */
  public static class Item {
    /**
     * type is declared as an enum field but is read and written as a string. The mapper converts
     * it with ContentGroupItemActionTypes.safeValueOf. Only __typename and type are required.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forEnum("type", "type", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_target", "link_target", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("image", "image", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final ContentGroupItemActionTypes type;

    @Nullable
    final String title;

    @Nullable
    final String link_target;

    @Nullable
    final String image;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * type is checked, so an action whose type arrives as null fails here.
     */
    public Item(@NotNull String __typename, @NotNull ContentGroupItemActionTypes type, @Nullable String title, @Nullable String link_target, @Nullable String image) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.type = Utils.checkNotNull(type, "type == null");
      this.title = title;
      this.link_target = link_target;
      this.image = image;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public ContentGroupItemActionTypes type() {
      return this.type;
    }

    @Nullable
    public String title() {
      return this.title;
    }

    @Nullable
    public String link_target() {
      return this.link_target;
    }

    @Nullable
    public String image() {
      return this.image;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // The enum is written as its raw string value, the same form the mapper reads.
          writer.writeString($responseFields[1], type.rawValue());
          writer.writeString($responseFields[2], title);
          writer.writeString($responseFields[3], link_target);
          writer.writeString($responseFields[4], image);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Item{"
          + "__typename=" + __typename + ", "
          + "type=" + type + ", "
          + "title=" + title + ", "
          + "link_target=" + link_target + ", "
          + "image=" + image
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Item) {
        Item that = (Item) o;
        // type is compared with equals directly, because the constructor guarantees it is
        // non-null.
        return this.__typename.equals(that.__typename)
          && this.type.equals(that.type)
          && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
          && ((this.link_target == null) ? (that.link_target == null) : this.link_target.equals(that.link_target))
          && ((this.image == null) ? (that.image == null) : this.image.equals(that.image));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // Uses the enum constant's hashCode.
        h ^= type.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (link_target == null) ? 0 : link_target.hashCode();
        h *= 1000003;
        h ^= (image == null) ? 0 : image.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Item> {
      @Override
      public Item map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Reads the enum field as plain text first, because the conversion is done here and not by
        // the reader.
        final String typeStr = reader.readString($responseFields[1]);
        final ContentGroupItemActionTypes type;
        // A present string goes through safeValueOf. A null string stays null and is then rejected
        // by the Item constructor.
        if (typeStr != null) {
          type = ContentGroupItemActionTypes.safeValueOf(typeStr);
        } else {
          type = null;
        }
        final String title = reader.readString($responseFields[2]);
        final String link_target = reader.readString($responseFields[3]);
        final String image = reader.readString($responseFields[4]);
        return new Item(__typename, type, title, link_target, image);
      }
    }
  }

  /**
   * Section of article links.
   */
  public static class AsContentGroupSectionArticles implements Section {
    /**
     * Seven entries, with the same layout as the actions section. Index 6 holds items, whose
     * elements are Item1 articles.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("description", "description", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_target", "link_target", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_text", "link_text", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("pinned", "pinned", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("items", "items", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String title;

    @Nullable
    final String description;

    @Nullable
    final String link_target;

    @Nullable
    final String link_text;

    @Nullable
    final Boolean pinned;

    /**
     * A required list; each entry is an article link.
     */
    @NotNull
    final List<Item1> items;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename and items are checked. An empty article list is allowed.
     */
    public AsContentGroupSectionArticles(@NotNull String __typename, @Nullable String title, @Nullable String description, @Nullable String link_target, @Nullable String link_text, @Nullable Boolean pinned, @NotNull List<Item1> items) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.title = title;
      this.description = description;
      this.link_target = link_target;
      this.link_text = link_text;
      this.pinned = pinned;
      this.items = Utils.checkNotNull(items, "items == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String title() {
      return this.title;
    }

    @Nullable
    public String description() {
      return this.description;
    }

    @Nullable
    public String link_target() {
      return this.link_target;
    }

    @Nullable
    public String link_text() {
      return this.link_text;
    }

    @Nullable
    public Boolean pinned() {
      return this.pinned;
    }

    @NotNull
    public List<Item1> items() {
      return this.items;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], title);
          writer.writeString($responseFields[2], description);
          writer.writeString($responseFields[3], link_target);
          writer.writeString($responseFields[4], link_text);
          writer.writeBoolean($responseFields[5], pinned);
          // Each article is written through Item1's marshaller, in order.
          writer.writeList($responseFields[6], items, new ResponseWriter.ListWriter<Item1>() {
            @Override
            public void write(List<Item1> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Item1 item : items) {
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
        $toString = "AsContentGroupSectionArticles{"
          + "__typename=" + __typename + ", "
          + "title=" + title + ", "
          + "description=" + description + ", "
          + "link_target=" + link_target + ", "
          + "link_text=" + link_text + ", "
          + "pinned=" + pinned + ", "
          + "items=" + items
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AsContentGroupSectionArticles) {
        AsContentGroupSectionArticles that = (AsContentGroupSectionArticles) o;
        // The optional fields are compared null-safely. The article list is compared in order.
        return this.__typename.equals(that.__typename)
          && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
          && ((this.description == null) ? (that.description == null) : this.description.equals(that.description))
          && ((this.link_target == null) ? (that.link_target == null) : this.link_target.equals(that.link_target))
          && ((this.link_text == null) ? (that.link_text == null) : this.link_text.equals(that.link_text))
          && ((this.pinned == null) ? (that.pinned == null) : this.pinned.equals(that.pinned))
          && this.items.equals(that.items);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Follows the same field-by-field multiply-and-XOR as the other section classes, with 0 for
      // each null field.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        h ^= (link_target == null) ? 0 : link_target.hashCode();
        h *= 1000003;
        h ^= (link_text == null) ? 0 : link_text.hashCode();
        h *= 1000003;
        h ^= (pinned == null) ? 0 : pinned.hashCode();
        h *= 1000003;
        h ^= items.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<AsContentGroupSectionArticles> {
      final Item1.Mapper item1FieldMapper = new Item1.Mapper();

      @Override
      public AsContentGroupSectionArticles map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String title = reader.readString($responseFields[1]);
        final String description = reader.readString($responseFields[2]);
        final String link_target = reader.readString($responseFields[3]);
        final String link_text = reader.readString($responseFields[4]);
        final Boolean pinned = reader.readBoolean($responseFields[5]);
        // Each article element is parsed by the single item1FieldMapper.
        final List<Item1> items = reader.readList($responseFields[6], new ResponseReader.ListReader<Item1>() {
          @Override
          public Item1 read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Item1>() {
              @Override
              public Item1 read(ResponseReader reader) {
                return item1FieldMapper.map(reader);
              }
            });
          }
        });
        return new AsContentGroupSectionArticles(__typename, title, description, link_target, link_text, pinned, items);
      }
    }
  }

  /**
   * One article link. Everything except __typename is optional.
   */
  public static class Item1 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("description", "description", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("image", "image", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("url", "url", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_target", "link_target", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String title;

    @Nullable
    final String description;

    @Nullable
    final String image;

    @Nullable
    final String url;

    @Nullable
    final String link_target;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked, so an article with every optional field null is still accepted.
     */
    public Item1(@NotNull String __typename, @Nullable String title, @Nullable String description, @Nullable String image, @Nullable String url, @Nullable String link_target) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.title = title;
      this.description = description;
      this.image = image;
      this.url = url;
      this.link_target = link_target;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String title() {
      return this.title;
    }

    @Nullable
    public String description() {
      return this.description;
    }

    @Nullable
    public String image() {
      return this.image;
    }

    @Nullable
    public String url() {
      return this.url;
    }

    @Nullable
    public String link_target() {
      return this.link_target;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], title);
          writer.writeString($responseFields[2], description);
          writer.writeString($responseFields[3], image);
          writer.writeString($responseFields[4], url);
          writer.writeString($responseFields[5], link_target);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Item1{"
          + "__typename=" + __typename + ", "
          + "title=" + title + ", "
          + "description=" + description + ", "
          + "image=" + image + ", "
          + "url=" + url + ", "
          + "link_target=" + link_target
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Item1) {
        Item1 that = (Item1) o;
        // Each of the five optional fields is compared null-safely.
        return this.__typename.equals(that.__typename)
          && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
          && ((this.description == null) ? (that.description == null) : this.description.equals(that.description))
          && ((this.image == null) ? (that.image == null) : this.image.equals(that.image))
          && ((this.url == null) ? (that.url == null) : this.url.equals(that.url))
          && ((this.link_target == null) ? (that.link_target == null) : this.link_target.equals(that.link_target));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // If every optional field is null, each round only multiplies, so the result depends on
      // __typename alone: (1000003 ^ t) multiplied by 1000003 five more times, where t is the hash
      // of __typename.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        h ^= (image == null) ? 0 : image.hashCode();
        h *= 1000003;
        h ^= (url == null) ? 0 : url.hashCode();
        h *= 1000003;
        h ^= (link_target == null) ? 0 : link_target.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Item1> {
      @Override
      public Item1 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String title = reader.readString($responseFields[1]);
        final String description = reader.readString($responseFields[2]);
        final String image = reader.readString($responseFields[3]);
        final String url = reader.readString($responseFields[4]);
        final String link_target = reader.readString($responseFields[5]);
        return new Item1(__typename, title, description, image, url, link_target);
      }
    }
  }

  /**
   * Section of bookable resources with their next free time.
   */
  public static class AsContentGroupSectionAvailability implements Section {
    /**
     * Seven entries laid out like the other sections. Each element of items pairs a resource with
     * its availability.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("description", "description", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_target", "link_target", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_text", "link_text", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("pinned", "pinned", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("items", "items", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String title;

    @Nullable
    final String description;

    @Nullable
    final String link_target;

    @Nullable
    final String link_text;

    @Nullable
    final Boolean pinned;

    @NotNull
    final List<Item2> items;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename and items are checked.
     */
    public AsContentGroupSectionAvailability(@NotNull String __typename, @Nullable String title, @Nullable String description, @Nullable String link_target, @Nullable String link_text, @Nullable Boolean pinned, @NotNull List<Item2> items) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.title = title;
      this.description = description;
      this.link_target = link_target;
      this.link_text = link_text;
      this.pinned = pinned;
      this.items = Utils.checkNotNull(items, "items == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String title() {
      return this.title;
    }

    @Nullable
    public String description() {
      return this.description;
    }

    @Nullable
    public String link_target() {
      return this.link_target;
    }

    @Nullable
    public String link_text() {
      return this.link_text;
    }

    @Nullable
    public Boolean pinned() {
      return this.pinned;
    }

    @NotNull
    public List<Item2> items() {
      return this.items;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], title);
          writer.writeString($responseFields[2], description);
          writer.writeString($responseFields[3], link_target);
          writer.writeString($responseFields[4], link_text);
          writer.writeBoolean($responseFields[5], pinned);
          // Each availability entry is written through Item2's marshaller.
          writer.writeList($responseFields[6], items, new ResponseWriter.ListWriter<Item2>() {
            @Override
            public void write(List<Item2> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Item2 item : items) {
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
        $toString = "AsContentGroupSectionAvailability{"
          + "__typename=" + __typename + ", "
          + "title=" + title + ", "
          + "description=" + description + ", "
          + "link_target=" + link_target + ", "
          + "link_text=" + link_text + ", "
          + "pinned=" + pinned + ", "
          + "items=" + items
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AsContentGroupSectionAvailability) {
        AsContentGroupSectionAvailability that = (AsContentGroupSectionAvailability) o;
        // items is compared in order, so the same entries listed differently make the sections
        // unequal.
        return this.__typename.equals(that.__typename)
          && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
          && ((this.description == null) ? (that.description == null) : this.description.equals(that.description))
          && ((this.link_target == null) ? (that.link_target == null) : this.link_target.equals(that.link_target))
          && ((this.link_text == null) ? (that.link_text == null) : this.link_text.equals(that.link_text))
          && ((this.pinned == null) ? (that.pinned == null) : this.pinned.equals(that.pinned))
          && this.items.equals(that.items);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        h ^= (link_target == null) ? 0 : link_target.hashCode();
        h *= 1000003;
        h ^= (link_text == null) ? 0 : link_text.hashCode();
        h *= 1000003;
        h ^= (pinned == null) ? 0 : pinned.hashCode();
        h *= 1000003;
        h ^= items.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<AsContentGroupSectionAvailability> {
      /**
       * One Item2.Mapper, which holds the Resource and Availability mappers, serves every entry.
       */
      final Item2.Mapper item2FieldMapper = new Item2.Mapper();

      @Override
      public AsContentGroupSectionAvailability map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String title = reader.readString($responseFields[1]);
        final String description = reader.readString($responseFields[2]);
        final String link_target = reader.readString($responseFields[3]);
        final String link_text = reader.readString($responseFields[4]);
        final Boolean pinned = reader.readBoolean($responseFields[5]);
        // Each element of items is mapped by item2FieldMapper into an Item2.
        final List<Item2> items = reader.readList($responseFields[6], new ResponseReader.ListReader<Item2>() {
          @Override
          public Item2 read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Item2>() {
              @Override
              public Item2 read(ResponseReader reader) {
                return item2FieldMapper.map(reader);
              }
            });
          }
        });
        return new AsContentGroupSectionAvailability(__typename, title, description, link_target, link_text, pinned, items);
      }
    }
  }

  /**
   * One entry of the availability section. Both resource and availability are optional objects, so
   * either one may be null.
   */
  public static class Item2 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("resource", "resource", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("availability", "availability", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final Resource resource;

    @Nullable
    final Availability availability;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked. An entry that has a resource but no availability window is kept.
     */
    public Item2(@NotNull String __typename, @Nullable Resource resource, @Nullable Availability availability) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.resource = resource;
      this.availability = availability;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public Resource resource() {
      return this.resource;
    }

    @Nullable
    public Availability availability() {
      return this.availability;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Both nested objects are null-guarded before their marshallers are taken. An absent
          // child is written as null.
          writer.writeObject($responseFields[1], resource != null ? resource.marshaller() : null);
          writer.writeObject($responseFields[2], availability != null ? availability.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Item2{"
          + "__typename=" + __typename + ", "
          + "resource=" + resource + ", "
          + "availability=" + availability
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Item2) {
        Item2 that = (Item2) o;
        // Each nested object is compared null-safely and then with its own equals.
        return this.__typename.equals(that.__typename)
          && ((this.resource == null) ? (that.resource == null) : this.resource.equals(that.resource))
          && ((this.availability == null) ? (that.availability == null) : this.availability.equals(that.availability));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // A missing resource contributes 0.
        h ^= (resource == null) ? 0 : resource.hashCode();
        h *= 1000003;
        h ^= (availability == null) ? 0 : availability.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Item2> {
      /**
       * Child mappers for the two nested objects, reused for every entry.
       */
      final Resource.Mapper resourceFieldMapper = new Resource.Mapper();
      final Availability.Mapper availabilityFieldMapper = new Availability.Mapper();

      @Override
      public Item2 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // resource is read with a reader scoped to that object and then mapped by
        // resourceFieldMapper.
        final Resource resource = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Resource>() {
          @Override
          public Resource read(ResponseReader reader) {
            return resourceFieldMapper.map(reader);
          }
        });
        final Availability availability = reader.readObject($responseFields[2], new ResponseReader.ObjectReader<Availability>() {
          @Override
          public Availability read(ResponseReader reader) {
            return availabilityFieldMapper.map(reader);
          }
        });
        return new Item2(__typename, resource, availability);
      }
    }
  }

  /**
   * A bookable resource shown in the availability section. Its id, title, picture and full-day
   * flag are required; the rest are optional.
   */
  public static class Resource {
    /**
     * Eleven entries, indexed by position. resource_id is read through the ID custom type.
     * minimum_booking and maximum_booking are doubles; booking_group_id, max_future_days and
     * capacity are ints.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("booking_group_id", "booking_group_id", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("resource_id", "resource_id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("picture", "picture", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("minimum_booking", "minimum_booking", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("maximum_booking", "maximum_booking", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("fullday_booking", "fullday_booking", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("max_future_days", "max_future_days", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("capacity", "capacity", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("description", "description", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final Integer booking_group_id;

    @NotNull
    final String resource_id;

    @NotNull
    final String title;

    @NotNull
    final Picture picture;

    @Nullable
    final Double minimum_booking;

    @Nullable
    final Double maximum_booking;

    /**
     * A primitive, because the field is required; the other numbers use wrapper types so they can
     * be null.
     */
    final boolean fullday_booking;

    @Nullable
    final Integer max_future_days;

    @Nullable
    final Integer capacity;

    @Nullable
    final String description;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Checks __typename, resource_id, title and picture. The numeric options and description are
     * stored as given.
     */
    public Resource(@NotNull String __typename, @Nullable Integer booking_group_id, @NotNull String resource_id, @NotNull String title, @NotNull Picture picture, @Nullable Double minimum_booking, @Nullable Double maximum_booking, boolean fullday_booking, @Nullable Integer max_future_days, @Nullable Integer capacity, @Nullable String description) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.booking_group_id = booking_group_id;
      this.resource_id = Utils.checkNotNull(resource_id, "resource_id == null");
      this.title = Utils.checkNotNull(title, "title == null");
      this.picture = Utils.checkNotNull(picture, "picture == null");
      this.minimum_booking = minimum_booking;
      this.maximum_booking = maximum_booking;
      this.fullday_booking = fullday_booking;
      this.max_future_days = max_future_days;
      this.capacity = capacity;
      this.description = description;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public Integer booking_group_id() {
      return this.booking_group_id;
    }

    @NotNull
    public String resource_id() {
      return this.resource_id;
    }

    @NotNull
    public String title() {
      return this.title;
    }

    @NotNull
    public Picture picture() {
      return this.picture;
    }

    @Nullable
    public Double minimum_booking() {
      return this.minimum_booking;
    }

    @Nullable
    public Double maximum_booking() {
      return this.maximum_booking;
    }

    public boolean fullday_booking() {
      return this.fullday_booking;
    }

    @Nullable
    public Integer max_future_days() {
      return this.max_future_days;
    }

    @Nullable
    public Integer capacity() {
      return this.capacity;
    }

    @Nullable
    public String description() {
      return this.description;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeInt($responseFields[1], booking_group_id);
          // The entry is cast to CustomTypeField so the writer can apply the ID type when writing
          // the String id.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], resource_id);
          writer.writeString($responseFields[3], title);
          // picture is required, so its marshaller is called without a guard.
          writer.writeObject($responseFields[4], picture.marshaller());
          writer.writeDouble($responseFields[5], minimum_booking);
          writer.writeDouble($responseFields[6], maximum_booking);
          // fullday_booking is boxed automatically for the writer.
          writer.writeBoolean($responseFields[7], fullday_booking);
          writer.writeInt($responseFields[8], max_future_days);
          writer.writeInt($responseFields[9], capacity);
          writer.writeString($responseFields[10], description);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Resource{"
          + "__typename=" + __typename + ", "
          + "booking_group_id=" + booking_group_id + ", "
          + "resource_id=" + resource_id + ", "
          + "title=" + title + ", "
          + "picture=" + picture + ", "
          + "minimum_booking=" + minimum_booking + ", "
          + "maximum_booking=" + maximum_booking + ", "
          + "fullday_booking=" + fullday_booking + ", "
          + "max_future_days=" + max_future_days + ", "
          + "capacity=" + capacity + ", "
          + "description=" + description
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Resource) {
        Resource that = (Resource) o;
        // The wrapped numbers use equals. For Double this means 0.0 and -0.0 compare unequal.
        // fullday_booking is compared with ==.
        return this.__typename.equals(that.__typename)
          && ((this.booking_group_id == null) ? (that.booking_group_id == null) : this.booking_group_id.equals(that.booking_group_id))
          && this.resource_id.equals(that.resource_id)
          && this.title.equals(that.title)
          && this.picture.equals(that.picture)
          && ((this.minimum_booking == null) ? (that.minimum_booking == null) : this.minimum_booking.equals(that.minimum_booking))
          && ((this.maximum_booking == null) ? (that.maximum_booking == null) : this.maximum_booking.equals(that.maximum_booking))
          && this.fullday_booking == that.fullday_booking
          && ((this.max_future_days == null) ? (that.max_future_days == null) : this.max_future_days.equals(that.max_future_days))
          && ((this.capacity == null) ? (that.capacity == null) : this.capacity.equals(that.capacity))
          && ((this.description == null) ? (that.description == null) : this.description.equals(that.description));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // An Integer hashes to its own value, so a booking_group_id of 7 contributes 7 at this
        // step.
        h ^= (booking_group_id == null) ? 0 : booking_group_id.hashCode();
        h *= 1000003;
        h ^= resource_id.hashCode();
        h *= 1000003;
        h ^= title.hashCode();
        h *= 1000003;
        h ^= picture.hashCode();
        h *= 1000003;
        h ^= (minimum_booking == null) ? 0 : minimum_booking.hashCode();
        h *= 1000003;
        h ^= (maximum_booking == null) ? 0 : maximum_booking.hashCode();
        h *= 1000003;
        // Boolean hashes are fixed: true gives 1231 and false gives 1237.
        h ^= Boolean.valueOf(fullday_booking).hashCode();
        h *= 1000003;
        h ^= (max_future_days == null) ? 0 : max_future_days.hashCode();
        h *= 1000003;
        h ^= (capacity == null) ? 0 : capacity.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Resource> {
      /**
       * One Picture.Mapper is reused for the required picture of every resource.
       */
      final Picture.Mapper pictureFieldMapper = new Picture.Mapper();

      @Override
      public Resource map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Integer booking_group_id = reader.readInt($responseFields[1]);
        // The ID custom type is read back as a String through the cast field definition.
        final String resource_id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        final String title = reader.readString($responseFields[3]);
        final Picture picture = reader.readObject($responseFields[4], new ResponseReader.ObjectReader<Picture>() {
          @Override
          public Picture read(ResponseReader reader) {
            return pictureFieldMapper.map(reader);
          }
        });
        final Double minimum_booking = reader.readDouble($responseFields[5]);
        final Double maximum_booking = reader.readDouble($responseFields[6]);
        // readBoolean gives a Boolean that is unboxed into the primitive here. A null value would
        // throw NullPointerException during unboxing.
        final boolean fullday_booking = reader.readBoolean($responseFields[7]);
        // The optional ints stay as Integer, so missing values remain null.
        final Integer max_future_days = reader.readInt($responseFields[8]);
        final Integer capacity = reader.readInt($responseFields[9]);
        final String description = reader.readString($responseFields[10]);
        return new Resource(__typename, booking_group_id, resource_id, title, picture, minimum_booking, maximum_booking, fullday_booking, max_future_days, capacity, description);
      }
    }
  }

  /**
   * The resource's picture in four sizes, each one optional.
   */
  public static class Picture {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("xlarge", "xlarge", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("large", "large", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("xlarge_2x", "xlarge_2x", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("thumb", "thumb", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String xlarge;

    @Nullable
    final String large;

    @Nullable
    final String xlarge_2x;

    @Nullable
    final String thumb;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked, so a picture with no sizes at all is accepted.
     */
    public Picture(@NotNull String __typename, @Nullable String xlarge, @Nullable String large, @Nullable String xlarge_2x, @Nullable String thumb) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.xlarge = xlarge;
      this.large = large;
      this.xlarge_2x = xlarge_2x;
      this.thumb = thumb;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String xlarge() {
      return this.xlarge;
    }

    @Nullable
    public String large() {
      return this.large;
    }

    @Nullable
    public String xlarge_2x() {
      return this.xlarge_2x;
    }

    @Nullable
    public String thumb() {
      return this.thumb;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], xlarge);
          writer.writeString($responseFields[2], large);
          writer.writeString($responseFields[3], xlarge_2x);
          writer.writeString($responseFields[4], thumb);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Picture{"
          + "__typename=" + __typename + ", "
          + "xlarge=" + xlarge + ", "
          + "large=" + large + ", "
          + "xlarge_2x=" + xlarge_2x + ", "
          + "thumb=" + thumb
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Picture) {
        Picture that = (Picture) o;
        // All four sizes are compared null-safely, each against the same size in the other
        // picture.
        return this.__typename.equals(that.__typename)
          && ((this.xlarge == null) ? (that.xlarge == null) : this.xlarge.equals(that.xlarge))
          && ((this.large == null) ? (that.large == null) : this.large.equals(that.large))
          && ((this.xlarge_2x == null) ? (that.xlarge_2x == null) : this.xlarge_2x.equals(that.xlarge_2x))
          && ((this.thumb == null) ? (that.thumb == null) : this.thumb.equals(that.thumb));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // Each missing size adds 0 at its own step in the sequence.
        h ^= (xlarge == null) ? 0 : xlarge.hashCode();
        h *= 1000003;
        h ^= (large == null) ? 0 : large.hashCode();
        h *= 1000003;
        h ^= (xlarge_2x == null) ? 0 : xlarge_2x.hashCode();
        h *= 1000003;
        h ^= (thumb == null) ? 0 : thumb.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Picture> {
      @Override
      public Picture map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String xlarge = reader.readString($responseFields[1]);
        final String large = reader.readString($responseFields[2]);
        final String xlarge_2x = reader.readString($responseFields[3]);
        final String thumb = reader.readString($responseFields[4]);
        return new Picture(__typename, xlarge, large, xlarge_2x, thumb);
      }
    }
  }

  /**
   * Free window, start and end in epoch seconds.
   */
  public static class Availability {
    /**
     * start and end are both required ints, so they are stored as primitives.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("start", "start", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("end", "end", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    final int start;

    final int end;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked. start and end are not compared with each other, so an end before
     * start is kept as given.
     */
    public Availability(@NotNull String __typename, int start, int end) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.start = start;
      this.end = end;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    public int start() {
      return this.start;
    }

    public int end() {
      return this.end;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeInt($responseFields[1], start);
          writer.writeInt($responseFields[2], end);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Availability{"
          + "__typename=" + __typename + ", "
          + "start=" + start + ", "
          + "end=" + end
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Availability) {
        Availability that = (Availability) o;
        // Compares start and end with ==, as primitives.
        return this.__typename.equals(that.__typename)
          && this.start == that.start
          && this.end == that.end;
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // int fields are XORed in directly. With t as the hash of __typename, start 10 and end 20
        // give ((((1000003 ^ t) * 1000003) ^ 10) * 1000003) ^ 20.
        h ^= start;
        h *= 1000003;
        h ^= end;
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Availability> {
      @Override
      public Availability map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readInt gives an Integer that is unboxed here. A null value would throw
        // NullPointerException before the constructor runs.
        final int start = reader.readInt($responseFields[1]);
        final int end = reader.readInt($responseFields[2]);
        return new Availability(__typename, start, end);
      }
    }
  }

  /**
   * Section of the member's bookings.
   */
  public static class AsContentGroupSectionBookings implements Section {
    /**
     * Seven entries, with the same layout as the other sections. Each element of items wraps one
     * booking.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("description", "description", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_target", "link_target", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_text", "link_text", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("pinned", "pinned", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("items", "items", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String title;

    @Nullable
    final String description;

    @Nullable
    final String link_target;

    @Nullable
    final String link_text;

    @Nullable
    final Boolean pinned;

    /**
     * A required list whose entries each hold one optional booking.
     */
    @NotNull
    final List<Item3> items;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename and items are checked.
     */
    public AsContentGroupSectionBookings(@NotNull String __typename, @Nullable String title, @Nullable String description, @Nullable String link_target, @Nullable String link_text, @Nullable Boolean pinned, @NotNull List<Item3> items) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.title = title;
      this.description = description;
      this.link_target = link_target;
      this.link_text = link_text;
      this.pinned = pinned;
      this.items = Utils.checkNotNull(items, "items == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String title() {
      return this.title;
    }

    @Nullable
    public String description() {
      return this.description;
    }

    @Nullable
    public String link_target() {
      return this.link_target;
    }

    @Nullable
    public String link_text() {
      return this.link_text;
    }

    @Nullable
    public Boolean pinned() {
      return this.pinned;
    }

    @NotNull
    public List<Item3> items() {
      return this.items;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], title);
          writer.writeString($responseFields[2], description);
          writer.writeString($responseFields[3], link_target);
          writer.writeString($responseFields[4], link_text);
          writer.writeBoolean($responseFields[5], pinned);
          // Each booking entry is written through Item3's marshaller.
          writer.writeList($responseFields[6], items, new ResponseWriter.ListWriter<Item3>() {
            @Override
            public void write(List<Item3> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Item3 item : items) {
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
        $toString = "AsContentGroupSectionBookings{"
          + "__typename=" + __typename + ", "
          + "title=" + title + ", "
          + "description=" + description + ", "
          + "link_target=" + link_target + ", "
          + "link_text=" + link_text + ", "
          + "pinned=" + pinned + ", "
          + "items=" + items
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AsContentGroupSectionBookings) {
        AsContentGroupSectionBookings that = (AsContentGroupSectionBookings) o;
        // Compared field by field, with the booking list in order.
        return this.__typename.equals(that.__typename)
          && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
          && ((this.description == null) ? (that.description == null) : this.description.equals(that.description))
          && ((this.link_target == null) ? (that.link_target == null) : this.link_target.equals(that.link_target))
          && ((this.link_text == null) ? (that.link_text == null) : this.link_text.equals(that.link_text))
          && ((this.pinned == null) ? (that.pinned == null) : this.pinned.equals(that.pinned))
          && this.items.equals(that.items);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        h ^= (link_target == null) ? 0 : link_target.hashCode();
        h *= 1000003;
        h ^= (link_text == null) ? 0 : link_text.hashCode();
        h *= 1000003;
        h ^= (pinned == null) ? 0 : pinned.hashCode();
        h *= 1000003;
        h ^= items.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<AsContentGroupSectionBookings> {
      /**
       * One Item3.Mapper, holding a Booking.Mapper, is reused for every entry.
       */
      final Item3.Mapper item3FieldMapper = new Item3.Mapper();

      @Override
      public AsContentGroupSectionBookings map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String title = reader.readString($responseFields[1]);
        final String description = reader.readString($responseFields[2]);
        final String link_target = reader.readString($responseFields[3]);
        final String link_text = reader.readString($responseFields[4]);
        final Boolean pinned = reader.readBoolean($responseFields[5]);
        // Each element of items is parsed into an Item3 by item3FieldMapper.
        final List<Item3> items = reader.readList($responseFields[6], new ResponseReader.ListReader<Item3>() {
          @Override
          public Item3 read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Item3>() {
              @Override
              public Item3 read(ResponseReader reader) {
                return item3FieldMapper.map(reader);
              }
            });
          }
        });
        return new AsContentGroupSectionBookings(__typename, title, description, link_target, link_text, pinned, items);
      }
    }
  }

  /**
   * A wrapper around one booking. The booking object itself is optional.
   */
  public static class Item3 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("booking", "booking", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final Booking booking;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked; booking may be null.
     */
    public Item3(@NotNull String __typename, @Nullable Booking booking) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.booking = booking;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public Booking booking() {
      return this.booking;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // A missing booking is written as null instead of calling a marshaller.
          writer.writeObject($responseFields[1], booking != null ? booking.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Item3{"
          + "__typename=" + __typename + ", "
          + "booking=" + booking
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Item3) {
        Item3 that = (Item3) o;
        // booking is compared null-safely, then with Booking.equals.
        return this.__typename.equals(that.__typename)
          && ((this.booking == null) ? (that.booking == null) : this.booking.equals(that.booking));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (booking == null) ? 0 : booking.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Item3> {
      /**
       * Reused for the booking in every entry.
       */
      final Booking.Mapper bookingFieldMapper = new Booking.Mapper();

      @Override
      public Item3 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Booking booking = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Booking>() {
          @Override
          public Booking read(ResponseReader reader) {
            return bookingFieldMapper.map(reader);
          }
        });
        return new Item3(__typename, booking);
      }
    }
  }

  /**
   * Check-in and check-out are epoch seconds.
   */
  public static class Booking {
    /**
     * Twelve entries. booking_id uses the ID custom type; the two timestamps are required ints.
     * Indexes 6 to 8 are single optional objects, and indexes 9 to 11 are optional lists:
     * plan_usage, online_meeting and invitees.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("booking_id", "booking_id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("body", "body", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("check_in_timestamp", "check_in_timestamp", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("check_out_timestamp", "check_out_timestamp", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("resource", "resource", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("user", "user", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("cost", "cost", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("plan_usage", "plan_usage", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("online_meeting", "online_meeting", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("invitees", "invitees", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String booking_id;

    @Nullable
    final String title;

    @Nullable
    final String body;

    /**
     * Primitive int fields, because both timestamps are required.
     */
    final int check_in_timestamp;

    final int check_out_timestamp;

    @Nullable
    final Resource1 resource;

    @Nullable
    final User user;

    @Nullable
    final Cost cost;

    @Nullable
    final List<Plan_usage> plan_usage;

    @Nullable
    final List<Online_meeting> online_meeting;

    @Nullable
    final List<Invitee> invitees;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename and booking_id are checked. Every nested object and list may be null.
     */
    public Booking(@NotNull String __typename, @NotNull String booking_id, @Nullable String title, @Nullable String body, int check_in_timestamp, int check_out_timestamp, @Nullable Resource1 resource, @Nullable User user, @Nullable Cost cost, @Nullable List<Plan_usage> plan_usage, @Nullable List<Online_meeting> online_meeting, @Nullable List<Invitee> invitees) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.booking_id = Utils.checkNotNull(booking_id, "booking_id == null");
      this.title = title;
      this.body = body;
      this.check_in_timestamp = check_in_timestamp;
      this.check_out_timestamp = check_out_timestamp;
      this.resource = resource;
      this.user = user;
      this.cost = cost;
      this.plan_usage = plan_usage;
      this.online_meeting = online_meeting;
      this.invitees = invitees;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String booking_id() {
      return this.booking_id;
    }

    @Nullable
    public String title() {
      return this.title;
    }

    @Nullable
    public String body() {
      return this.body;
    }

    public int check_in_timestamp() {
      return this.check_in_timestamp;
    }

    public int check_out_timestamp() {
      return this.check_out_timestamp;
    }

    @Nullable
    public Resource1 resource() {
      return this.resource;
    }

    @Nullable
    public User user() {
      return this.user;
    }

    @Nullable
    public Cost cost() {
      return this.cost;
    }

    @Nullable
    public List<Plan_usage> plan_usage() {
      return this.plan_usage;
    }

    @Nullable
    public List<Online_meeting> online_meeting() {
      return this.online_meeting;
    }

    @Nullable
    public List<Invitee> invitees() {
      return this.invitees;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // booking_id is written through the ID custom type, using the cast field definition.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], booking_id);
          writer.writeString($responseFields[2], title);
          writer.writeString($responseFields[3], body);
          writer.writeInt($responseFields[4], check_in_timestamp);
          writer.writeInt($responseFields[5], check_out_timestamp);
          // Each of the three optional objects is null-guarded before its marshaller is taken.
          writer.writeObject($responseFields[6], resource != null ? resource.marshaller() : null);
          writer.writeObject($responseFields[7], user != null ? user.marshaller() : null);
          writer.writeObject($responseFields[8], cost != null ? cost.marshaller() : null);
          // Each plan usage entry is written through its own marshaller.
          writer.writeList($responseFields[9], plan_usage, new ResponseWriter.ListWriter<Plan_usage>() {
            @Override
            public void write(List<Plan_usage> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Plan_usage item : items) {
                listItemWriter.writeObject(item.marshaller());
              }
            }
          });
          // online_meeting is a list field, so each meeting entry is written as a separate object.
          writer.writeList($responseFields[10], online_meeting, new ResponseWriter.ListWriter<Online_meeting>() {
            @Override
            public void write(List<Online_meeting> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Online_meeting item : items) {
                listItemWriter.writeObject(item.marshaller());
              }
            }
          });
          // Each invitee is written with its status and nested user.
          writer.writeList($responseFields[11], invitees, new ResponseWriter.ListWriter<Invitee>() {
            @Override
            public void write(List<Invitee> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Invitee item : items) {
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
        $toString = "Booking{"
          + "__typename=" + __typename + ", "
          + "booking_id=" + booking_id + ", "
          + "title=" + title + ", "
          + "body=" + body + ", "
          + "check_in_timestamp=" + check_in_timestamp + ", "
          + "check_out_timestamp=" + check_out_timestamp + ", "
          + "resource=" + resource + ", "
          + "user=" + user + ", "
          + "cost=" + cost + ", "
          + "plan_usage=" + plan_usage + ", "
          + "online_meeting=" + online_meeting + ", "
          + "invitees=" + invitees
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Booking) {
        Booking that = (Booking) o;
        // The timestamps are compared with ==. Every nullable field, including the three lists, is
        // compared null-safely, and the lists are compared in order.
        return this.__typename.equals(that.__typename)
          && this.booking_id.equals(that.booking_id)
          && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
          && ((this.body == null) ? (that.body == null) : this.body.equals(that.body))
          && this.check_in_timestamp == that.check_in_timestamp
          && this.check_out_timestamp == that.check_out_timestamp
          && ((this.resource == null) ? (that.resource == null) : this.resource.equals(that.resource))
          && ((this.user == null) ? (that.user == null) : this.user.equals(that.user))
          && ((this.cost == null) ? (that.cost == null) : this.cost.equals(that.cost))
          && ((this.plan_usage == null) ? (that.plan_usage == null) : this.plan_usage.equals(that.plan_usage))
          && ((this.online_meeting == null) ? (that.online_meeting == null) : this.online_meeting.equals(that.online_meeting))
          && ((this.invitees == null) ? (that.invitees == null) : this.invitees.equals(that.invitees));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= booking_id.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (body == null) ? 0 : body.hashCode();
        h *= 1000003;
        // Both timestamps are XORed in as raw ints. A check-in of 100 flips exactly the bits of
        // 100 at that step.
        h ^= check_in_timestamp;
        h *= 1000003;
        h ^= check_out_timestamp;
        h *= 1000003;
        h ^= (resource == null) ? 0 : resource.hashCode();
        h *= 1000003;
        h ^= (user == null) ? 0 : user.hashCode();
        h *= 1000003;
        h ^= (cost == null) ? 0 : cost.hashCode();
        h *= 1000003;
        h ^= (plan_usage == null) ? 0 : plan_usage.hashCode();
        h *= 1000003;
        h ^= (online_meeting == null) ? 0 : online_meeting.hashCode();
        h *= 1000003;
        h ^= (invitees == null) ? 0 : invitees.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Booking> {
      /**
       * Six child mappers, one for each nested object or list element type. All are reused for
       * every booking.
       */
      final Resource1.Mapper resource1FieldMapper = new Resource1.Mapper();
      final User.Mapper userFieldMapper = new User.Mapper();
      final Cost.Mapper costFieldMapper = new Cost.Mapper();
      final Plan_usage.Mapper plan_usageFieldMapper = new Plan_usage.Mapper();
      final Online_meeting.Mapper online_meetingFieldMapper = new Online_meeting.Mapper();
      final Invitee.Mapper inviteeFieldMapper = new Invitee.Mapper();

      @Override
      public Booking map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The booking id is read as a String through the ID custom type.
        final String booking_id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String title = reader.readString($responseFields[2]);
        final String body = reader.readString($responseFields[3]);
        // Both timestamps are unboxed from readInt. A null value would throw NullPointerException
        // here, before the constructor.
        final int check_in_timestamp = reader.readInt($responseFields[4]);
        final int check_out_timestamp = reader.readInt($responseFields[5]);
        final Resource1 resource = reader.readObject($responseFields[6], new ResponseReader.ObjectReader<Resource1>() {
          @Override
          public Resource1 read(ResponseReader reader) {
            return resource1FieldMapper.map(reader);
          }
        });
        // user is read as a nested object and may be null, because its field carries the optional
        // flag.
        final User user = reader.readObject($responseFields[7], new ResponseReader.ObjectReader<User>() {
          @Override
          public User read(ResponseReader reader) {
            return userFieldMapper.map(reader);
          }
        });
        final Cost cost = reader.readObject($responseFields[8], new ResponseReader.ObjectReader<Cost>() {
          @Override
          public Cost read(ResponseReader reader) {
            return costFieldMapper.map(reader);
          }
        });
        // Each plan_usage element is parsed as an object by plan_usageFieldMapper.
        final List<Plan_usage> plan_usage = reader.readList($responseFields[9], new ResponseReader.ListReader<Plan_usage>() {
          @Override
          public Plan_usage read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Plan_usage>() {
              @Override
              public Plan_usage read(ResponseReader reader) {
                return plan_usageFieldMapper.map(reader);
              }
            });
          }
        });
        // Each meeting element is parsed by online_meetingFieldMapper.
        final List<Online_meeting> online_meeting = reader.readList($responseFields[10], new ResponseReader.ListReader<Online_meeting>() {
          @Override
          public Online_meeting read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Online_meeting>() {
              @Override
              public Online_meeting read(ResponseReader reader) {
                return online_meetingFieldMapper.map(reader);
              }
            });
          }
        });
        // Each invitee element is parsed by inviteeFieldMapper.
        final List<Invitee> invitees = reader.readList($responseFields[11], new ResponseReader.ListReader<Invitee>() {
          @Override
          public Invitee read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Invitee>() {
              @Override
              public Invitee read(ResponseReader reader) {
                return inviteeFieldMapper.map(reader);
              }
            });
          }
        });
        return new Booking(__typename, booking_id, title, body, check_in_timestamp, check_out_timestamp, resource, user, cost, plan_usage, online_meeting, invitees);
      }
    }
  }

  /**
   * The resource a booking is for. Every field except maximum_booking is required, including
   * booked_as, which is an enum.
   */
  public static class Resource1 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forEnum("booked_as", "booked_as", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("resource_id", "resource_id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("picture", "picture", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("maximum_booking", "maximum_booking", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final BookingAsType booked_as;

    @NotNull
    final String resource_id;

    @NotNull
    final String title;

    @NotNull
    final Picture1 picture;

    @Nullable
    final Double maximum_booking;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Checks all fields except maximum_booking. A missing or null booked_as fails here.
     */
    public Resource1(@NotNull String __typename, @NotNull BookingAsType booked_as, @NotNull String resource_id, @NotNull String title, @NotNull Picture1 picture, @Nullable Double maximum_booking) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.booked_as = Utils.checkNotNull(booked_as, "booked_as == null");
      this.resource_id = Utils.checkNotNull(resource_id, "resource_id == null");
      this.title = Utils.checkNotNull(title, "title == null");
      this.picture = Utils.checkNotNull(picture, "picture == null");
      this.maximum_booking = maximum_booking;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public BookingAsType booked_as() {
      return this.booked_as;
    }

    @NotNull
    public String resource_id() {
      return this.resource_id;
    }

    @NotNull
    public String title() {
      return this.title;
    }

    @NotNull
    public Picture1 picture() {
      return this.picture;
    }

    @Nullable
    public Double maximum_booking() {
      return this.maximum_booking;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // The enum is written as its raw string value.
          writer.writeString($responseFields[1], booked_as.rawValue());
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], resource_id);
          writer.writeString($responseFields[3], title);
          writer.writeObject($responseFields[4], picture.marshaller());
          writer.writeDouble($responseFields[5], maximum_booking);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Resource1{"
          + "__typename=" + __typename + ", "
          + "booked_as=" + booked_as + ", "
          + "resource_id=" + resource_id + ", "
          + "title=" + title + ", "
          + "picture=" + picture + ", "
          + "maximum_booking=" + maximum_booking
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Resource1) {
        Resource1 that = (Resource1) o;
        // booked_as is compared directly with equals, because it is never null after construction.
        return this.__typename.equals(that.__typename)
          && this.booked_as.equals(that.booked_as)
          && this.resource_id.equals(that.resource_id)
          && this.title.equals(that.title)
          && this.picture.equals(that.picture)
          && ((this.maximum_booking == null) ? (that.maximum_booking == null) : this.maximum_booking.equals(that.maximum_booking));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // Uses the enum constant's hashCode.
        h ^= booked_as.hashCode();
        h *= 1000003;
        h ^= resource_id.hashCode();
        h *= 1000003;
        h ^= title.hashCode();
        h *= 1000003;
        h ^= picture.hashCode();
        h *= 1000003;
        h ^= (maximum_booking == null) ? 0 : maximum_booking.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Resource1> {
      final Picture1.Mapper picture1FieldMapper = new Picture1.Mapper();

      @Override
      public Resource1 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // booked_as is read as text and converted with BookingAsType.safeValueOf. A null string
        // stays null and is rejected by the constructor.
        final String booked_asStr = reader.readString($responseFields[1]);
        final BookingAsType booked_as;
        if (booked_asStr != null) {
          booked_as = BookingAsType.safeValueOf(booked_asStr);
        } else {
          booked_as = null;
        }
        final String resource_id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        final String title = reader.readString($responseFields[3]);
        final Picture1 picture = reader.readObject($responseFields[4], new ResponseReader.ObjectReader<Picture1>() {
          @Override
          public Picture1 read(ResponseReader reader) {
            return picture1FieldMapper.map(reader);
          }
        });
        final Double maximum_booking = reader.readDouble($responseFields[5]);
        // All six values are passed in table order.
        return new Resource1(__typename, booked_as, resource_id, title, picture, maximum_booking);
      }
    }
  }

  /**
   * Picture of a booked resource, with only the large size selected.
   */
  public static class Picture1 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("large", "large", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String large;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * large may be null; only __typename is checked.
     */
    public Picture1(@NotNull String __typename, @Nullable String large) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.large = large;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String large() {
      return this.large;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], large);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Picture1{"
          + "__typename=" + __typename + ", "
          + "large=" + large
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Picture1) {
        Picture1 that = (Picture1) o;
        // large is compared null-safely.
        return this.__typename.equals(that.__typename)
          && ((this.large == null) ? (that.large == null) : this.large.equals(that.large));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (large == null) ? 0 : large.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Picture1> {
      @Override
      public Picture1 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String large = reader.readString($responseFields[1]);
        return new Picture1(__typename, large);
      }
    }
  }

  /**
   * Owner of the booking.
   */
  public static class User {
    /**
     * Two required fields. user_id uses the ID custom type.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("user_id", "user_id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String user_id;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Both fields are checked, so a booking owner without an id fails while the booking is being
     * mapped.
     */
    public User(@NotNull String __typename, @NotNull String user_id) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.user_id = Utils.checkNotNull(user_id, "user_id == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String user_id() {
      return this.user_id;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // user_id goes through the ID custom type, using the cast field definition.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], user_id);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "User{"
          + "__typename=" + __typename + ", "
          + "user_id=" + user_id
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof User) {
        User that = (User) o;
        return this.__typename.equals(that.__typename)
          && this.user_id.equals(that.user_id);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // Uses the id string's hash. Two owners with the same id and type name hash alike.
        h ^= user_id.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<User> {
      @Override
      public User map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The id is read as a String through the ID custom type.
        final String user_id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        return new User(__typename, user_id);
      }
    }
  }

  /**
   * Cost of a booking. Both amounts are optional doubles.
   */
  public static class Cost {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("total_amount", "total_amount", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("tax_rate", "tax_rate", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final Double total_amount;

    @Nullable
    final Double tax_rate;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked; either amount may be null.
     */
    public Cost(@NotNull String __typename, @Nullable Double total_amount, @Nullable Double tax_rate) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.total_amount = total_amount;
      this.tax_rate = tax_rate;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public Double total_amount() {
      return this.total_amount;
    }

    @Nullable
    public Double tax_rate() {
      return this.tax_rate;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeDouble($responseFields[1], total_amount);
          writer.writeDouble($responseFields[2], tax_rate);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Cost{"
          + "__typename=" + __typename + ", "
          + "total_amount=" + total_amount + ", "
          + "tax_rate=" + tax_rate
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Cost) {
        Cost that = (Cost) o;
        // Double.equals is used, so 0.0 and -0.0 differ while NaN equals NaN.
        return this.__typename.equals(that.__typename)
          && ((this.total_amount == null) ? (that.total_amount == null) : this.total_amount.equals(that.total_amount))
          && ((this.tax_rate == null) ? (that.tax_rate == null) : this.tax_rate.equals(that.tax_rate));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // A null amount contributes 0. A non-null amount uses Double.hashCode, which is derived
        // from its bits.
        h ^= (total_amount == null) ? 0 : total_amount.hashCode();
        h *= 1000003;
        h ^= (tax_rate == null) ? 0 : tax_rate.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Cost> {
      @Override
      public Cost map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Double total_amount = reader.readDouble($responseFields[1]);
        // readDouble gives a boxed Double, kept as is so that absent values stay null.
        final Double tax_rate = reader.readDouble($responseFields[2]);
        return new Cost(__typename, total_amount, tax_rate);
      }
    }
  }

  /**
   * How a booking draws on a plan. plan, type and credit_used are all optional.
   */
  public static class Plan_usage {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("plan", "plan", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forEnum("type", "type", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("credit_used", "credit_used", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final Plan plan;

    @Nullable
    final BookingPlanUsageType type;

    @Nullable
    final Double credit_used;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked. plan, type and credit_used may each be null.
     */
    public Plan_usage(@NotNull String __typename, @Nullable Plan plan, @Nullable BookingPlanUsageType type, @Nullable Double credit_used) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.plan = plan;
      this.type = type;
      this.credit_used = credit_used;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public Plan plan() {
      return this.plan;
    }

    @Nullable
    public BookingPlanUsageType type() {
      return this.type;
    }

    @Nullable
    public Double credit_used() {
      return this.credit_used;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeObject($responseFields[1], plan != null ? plan.marshaller() : null);
          // type is nullable here, so its raw value is taken only when it is present.
          writer.writeString($responseFields[2], type != null ? type.rawValue() : null);
          writer.writeDouble($responseFields[3], credit_used);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Plan_usage{"
          + "__typename=" + __typename + ", "
          + "plan=" + plan + ", "
          + "type=" + type + ", "
          + "credit_used=" + credit_used
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Plan_usage) {
        Plan_usage that = (Plan_usage) o;
        // plan, type and credit_used are each compared null-safely.
        return this.__typename.equals(that.__typename)
          && ((this.plan == null) ? (that.plan == null) : this.plan.equals(that.plan))
          && ((this.type == null) ? (that.type == null) : this.type.equals(that.type))
          && ((this.credit_used == null) ? (that.credit_used == null) : this.credit_used.equals(that.credit_used));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (plan == null) ? 0 : plan.hashCode();
        h *= 1000003;
        h ^= (type == null) ? 0 : type.hashCode();
        h *= 1000003;
        h ^= (credit_used == null) ? 0 : credit_used.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Plan_usage> {
      /**
       * Reused for the optional plan of every usage entry.
       */
      final Plan.Mapper planFieldMapper = new Plan.Mapper();

      @Override
      public Plan_usage map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Plan plan = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Plan>() {
          @Override
          public Plan read(ResponseReader reader) {
            return planFieldMapper.map(reader);
          }
        });
        // Unlike the required enums elsewhere in this query, a null string here leaves type null,
        // and that is accepted.
        final String typeStr = reader.readString($responseFields[2]);
        final BookingPlanUsageType type;
        if (typeStr != null) {
          // A present string is converted by BookingPlanUsageType.safeValueOf.
          type = BookingPlanUsageType.safeValueOf(typeStr);
        } else {
          type = null;
        }
        final Double credit_used = reader.readDouble($responseFields[3]);
        return new Plan_usage(__typename, plan, type, credit_used);
      }
    }
  }

  /**
   * The plan used by a booking. plan_id is required; name, unit and credit are optional strings.
   */
  public static class Plan {
    /**
     * credit is declared as a string field, so it is not parsed as a number.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("plan_id", "plan_id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("unit", "unit", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("credit", "credit", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String plan_id;

    @Nullable
    final String name;

    @Nullable
    final String unit;

    @Nullable
    final String credit;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Checks __typename and plan_id only.
     */
    public Plan(@NotNull String __typename, @NotNull String plan_id, @Nullable String name, @Nullable String unit, @Nullable String credit) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.plan_id = Utils.checkNotNull(plan_id, "plan_id == null");
      this.name = name;
      this.unit = unit;
      this.credit = credit;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String plan_id() {
      return this.plan_id;
    }

    @Nullable
    public String name() {
      return this.name;
    }

    @Nullable
    public String unit() {
      return this.unit;
    }

    @Nullable
    public String credit() {
      return this.credit;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // plan_id is written through the ID custom type.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], plan_id);
          writer.writeString($responseFields[2], name);
          writer.writeString($responseFields[3], unit);
          writer.writeString($responseFields[4], credit);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Plan{"
          + "__typename=" + __typename + ", "
          + "plan_id=" + plan_id + ", "
          + "name=" + name + ", "
          + "unit=" + unit + ", "
          + "credit=" + credit
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Plan) {
        Plan that = (Plan) o;
        // plan_id is compared directly; the optional fields are compared null-safely.
        return this.__typename.equals(that.__typename)
          && this.plan_id.equals(that.plan_id)
          && ((this.name == null) ? (that.name == null) : this.name.equals(that.name))
          && ((this.unit == null) ? (that.unit == null) : this.unit.equals(that.unit))
          && ((this.credit == null) ? (that.credit == null) : this.credit.equals(that.credit));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= plan_id.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : name.hashCode();
        h *= 1000003;
        h ^= (unit == null) ? 0 : unit.hashCode();
        h *= 1000003;
        h ^= (credit == null) ? 0 : credit.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Plan> {
      @Override
      public Plan map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // plan_id is read as a String through the ID custom type.
        final String plan_id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String name = reader.readString($responseFields[2]);
        final String unit = reader.readString($responseFields[3]);
        final String credit = reader.readString($responseFields[4]);
        return new Plan(__typename, plan_id, name, unit, credit);
      }
    }
  }

  /**
   * One online meeting attached to a booking. Every field except __typename is optional.
   */
  public static class Online_meeting {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("join_url", "join_url", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("toll_number", "toll_number", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("toll_free_number", "toll_free_number", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("pass_code", "pass_code", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String join_url;

    @Nullable
    final String toll_number;

    @Nullable
    final String toll_free_number;

    @Nullable
    final String pass_code;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked, so a meeting entry with no details at all is kept.
     */
    public Online_meeting(@NotNull String __typename, @Nullable String join_url, @Nullable String toll_number, @Nullable String toll_free_number, @Nullable String pass_code) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.join_url = join_url;
      this.toll_number = toll_number;
      this.toll_free_number = toll_free_number;
      this.pass_code = pass_code;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String join_url() {
      return this.join_url;
    }

    @Nullable
    public String toll_number() {
      return this.toll_number;
    }

    @Nullable
    public String toll_free_number() {
      return this.toll_free_number;
    }

    @Nullable
    public String pass_code() {
      return this.pass_code;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], join_url);
          writer.writeString($responseFields[2], toll_number);
          writer.writeString($responseFields[3], toll_free_number);
          writer.writeString($responseFields[4], pass_code);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Online_meeting{"
          + "__typename=" + __typename + ", "
          + "join_url=" + join_url + ", "
          + "toll_number=" + toll_number + ", "
          + "toll_free_number=" + toll_free_number + ", "
          + "pass_code=" + pass_code
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Online_meeting) {
        Online_meeting that = (Online_meeting) o;
        // All four optional strings are compared null-safely.
        return this.__typename.equals(that.__typename)
          && ((this.join_url == null) ? (that.join_url == null) : this.join_url.equals(that.join_url))
          && ((this.toll_number == null) ? (that.toll_number == null) : this.toll_number.equals(that.toll_number))
          && ((this.toll_free_number == null) ? (that.toll_free_number == null) : this.toll_free_number.equals(that.toll_free_number))
          && ((this.pass_code == null) ? (that.pass_code == null) : this.pass_code.equals(that.pass_code));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (join_url == null) ? 0 : join_url.hashCode();
        h *= 1000003;
        h ^= (toll_number == null) ? 0 : toll_number.hashCode();
        h *= 1000003;
        h ^= (toll_free_number == null) ? 0 : toll_free_number.hashCode();
        h *= 1000003;
        // A missing pass_code adds 0 at the final step.
        h ^= (pass_code == null) ? 0 : pass_code.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Online_meeting> {
      @Override
      public Online_meeting map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String join_url = reader.readString($responseFields[1]);
        final String toll_number = reader.readString($responseFields[2]);
        final String toll_free_number = reader.readString($responseFields[3]);
        final String pass_code = reader.readString($responseFields[4]);
        return new Online_meeting(__typename, join_url, toll_number, toll_free_number, pass_code);
      }
    }
  }

  /**
   * One invitee of a booking. status and user are both required.
   */
  public static class Invitee {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forEnum("status", "status", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("user", "user", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final InviteeStatus status;

    @NotNull
    final User1 user;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * status and user are checked, so an invitee without either fails while the booking is being
     * mapped.
     */
    public Invitee(@NotNull String __typename, @NotNull InviteeStatus status, @NotNull User1 user) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.status = Utils.checkNotNull(status, "status == null");
      this.user = Utils.checkNotNull(user, "user == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public InviteeStatus status() {
      return this.status;
    }

    @NotNull
    public User1 user() {
      return this.user;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // The status enum is written as its raw string.
          writer.writeString($responseFields[1], status.rawValue());
          writer.writeObject($responseFields[2], user.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Invitee{"
          + "__typename=" + __typename + ", "
          + "status=" + status + ", "
          + "user=" + user
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Invitee) {
        Invitee that = (Invitee) o;
        // Both status and user are compared directly, since neither can be null.
        return this.__typename.equals(that.__typename)
          && this.status.equals(that.status)
          && this.user.equals(that.user);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= status.hashCode();
        h *= 1000003;
        h ^= user.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Invitee> {
      /**
       * Reused for the user of every invitee.
       */
      final User1.Mapper user1FieldMapper = new User1.Mapper();

      @Override
      public Invitee map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // status is read as text. A present value goes through InviteeStatus.safeValueOf, and a
        // null value stays null and is then rejected by the constructor.
        final String statusStr = reader.readString($responseFields[1]);
        final InviteeStatus status;
        if (statusStr != null) {
          status = InviteeStatus.safeValueOf(statusStr);
        } else {
          status = null;
        }
        final User1 user = reader.readObject($responseFields[2], new ResponseReader.ObjectReader<User1>() {
          @Override
          public User1 read(ResponseReader reader) {
            return user1FieldMapper.map(reader);
          }
        });
        // All three values go to the constructor, which enforces the non-null rules.
        return new Invitee(__typename, status, user);
      }
    }
  }

  /**
   * The invited user. user_id is required; name, surname, email and picture are optional.
   */
  public static class User1 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("user_id", "user_id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("surname", "surname", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("email", "email", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("picture", "picture", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String user_id;

    @Nullable
    final String name;

    @Nullable
    final String surname;

    @Nullable
    final String email;

    @Nullable
    final Picture2 picture;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Checks __typename and user_id only.
     */
    public User1(@NotNull String __typename, @NotNull String user_id, @Nullable String name, @Nullable String surname, @Nullable String email, @Nullable Picture2 picture) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.user_id = Utils.checkNotNull(user_id, "user_id == null");
      this.name = name;
      this.surname = surname;
      this.email = email;
      this.picture = picture;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String user_id() {
      return this.user_id;
    }

    @Nullable
    public String name() {
      return this.name;
    }

    @Nullable
    public String surname() {
      return this.surname;
    }

    @Nullable
    public String email() {
      return this.email;
    }

    @Nullable
    public Picture2 picture() {
      return this.picture;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // user_id is written through the ID custom type.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], user_id);
          writer.writeString($responseFields[2], name);
          writer.writeString($responseFields[3], surname);
          writer.writeString($responseFields[4], email);
          // The picture is optional, so it is written as null when absent.
          writer.writeObject($responseFields[5], picture != null ? picture.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "User1{"
          + "__typename=" + __typename + ", "
          + "user_id=" + user_id + ", "
          + "name=" + name + ", "
          + "surname=" + surname + ", "
          + "email=" + email + ", "
          + "picture=" + picture
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof User1) {
        User1 that = (User1) o;
        // user_id is compared directly; every other field is compared null-safely.
        return this.__typename.equals(that.__typename)
          && this.user_id.equals(that.user_id)
          && ((this.name == null) ? (that.name == null) : this.name.equals(that.name))
          && ((this.surname == null) ? (that.surname == null) : this.surname.equals(that.surname))
          && ((this.email == null) ? (that.email == null) : this.email.equals(that.email))
          && ((this.picture == null) ? (that.picture == null) : this.picture.equals(that.picture));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= user_id.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : name.hashCode();
        h *= 1000003;
        h ^= (surname == null) ? 0 : surname.hashCode();
        h *= 1000003;
        h ^= (email == null) ? 0 : email.hashCode();
        h *= 1000003;
        h ^= (picture == null) ? 0 : picture.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<User1> {
      /**
       * Reused for the optional picture of every invited user.
       */
      final Picture2.Mapper picture2FieldMapper = new Picture2.Mapper();

      @Override
      public User1 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The id is read as a String through the ID custom type.
        final String user_id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final String name = reader.readString($responseFields[2]);
        final String surname = reader.readString($responseFields[3]);
        final String email = reader.readString($responseFields[4]);
        final Picture2 picture = reader.readObject($responseFields[5], new ResponseReader.ObjectReader<Picture2>() {
          @Override
          public Picture2 read(ResponseReader reader) {
            return picture2FieldMapper.map(reader);
          }
        });
        return new User1(__typename, user_id, name, surname, email, picture);
      }
    }
  }

  /**
   * Picture of an invited user, with only the thumb_2x size selected.
   */
  public static class Picture2 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("thumb_2x", "thumb_2x", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String thumb_2x;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * thumb_2x may be null; only __typename is checked.
     */
    public Picture2(@NotNull String __typename, @Nullable String thumb_2x) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.thumb_2x = thumb_2x;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String thumb_2x() {
      return this.thumb_2x;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], thumb_2x);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Picture2{"
          + "__typename=" + __typename + ", "
          + "thumb_2x=" + thumb_2x
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Picture2) {
        Picture2 that = (Picture2) o;
        // thumb_2x is compared null-safely.
        return this.__typename.equals(that.__typename)
          && ((this.thumb_2x == null) ? (that.thumb_2x == null) : this.thumb_2x.equals(that.thumb_2x));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (thumb_2x == null) ? 0 : thumb_2x.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Picture2> {
      @Override
      public Picture2 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String thumb_2x = reader.readString($responseFields[1]);
        return new Picture2(__typename, thumb_2x);
      }
    }
  }

  /**
   * Section of embedded web canvases; height is in dp.
   */
  public static class AsContentGroupSectionCanvases implements Section {
    /**
     * Eight entries, one more than the other sections. height sits at index 6, and items moves to
     * index 7, so the marshaller and the mapper must use these positions.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("description", "description", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_target", "link_target", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("link_text", "link_text", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("pinned", "pinned", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("height", "height", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("items", "items", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String title;

    @Nullable
    final String description;

    @Nullable
    final String link_target;

    @Nullable
    final String link_text;

    @Nullable
    final Boolean pinned;

    /**
     * An Integer, so a missing height stays null and is not read as 0.
     */
    @Nullable
    final Integer height;

    @NotNull
    final List<Item4> items;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename and items are checked; height is stored as given.
     */
    public AsContentGroupSectionCanvases(@NotNull String __typename, @Nullable String title, @Nullable String description, @Nullable String link_target, @Nullable String link_text, @Nullable Boolean pinned, @Nullable Integer height, @NotNull List<Item4> items) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.title = title;
      this.description = description;
      this.link_target = link_target;
      this.link_text = link_text;
      this.pinned = pinned;
      this.height = height;
      this.items = Utils.checkNotNull(items, "items == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String title() {
      return this.title;
    }

    @Nullable
    public String description() {
      return this.description;
    }

    @Nullable
    public String link_target() {
      return this.link_target;
    }

    @Nullable
    public String link_text() {
      return this.link_text;
    }

    @Nullable
    public Boolean pinned() {
      return this.pinned;
    }

    @Nullable
    public Integer height() {
      return this.height;
    }

    @NotNull
    public List<Item4> items() {
      return this.items;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], title);
          writer.writeString($responseFields[2], description);
          writer.writeString($responseFields[3], link_target);
          writer.writeString($responseFields[4], link_text);
          writer.writeBoolean($responseFields[5], pinned);
          // height is written as a nullable Integer from index 6. items follows at index 7.
          writer.writeInt($responseFields[6], height);
          writer.writeList($responseFields[7], items, new ResponseWriter.ListWriter<Item4>() {
            @Override
            public void write(List<Item4> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Item4 item : items) {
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
        $toString = "AsContentGroupSectionCanvases{"
          + "__typename=" + __typename + ", "
          + "title=" + title + ", "
          + "description=" + description + ", "
          + "link_target=" + link_target + ", "
          + "link_text=" + link_text + ", "
          + "pinned=" + pinned + ", "
          + "height=" + height + ", "
          + "items=" + items
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AsContentGroupSectionCanvases) {
        AsContentGroupSectionCanvases that = (AsContentGroupSectionCanvases) o;
        // height is compared null-safely, and items is compared in order.
        return this.__typename.equals(that.__typename)
          && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
          && ((this.description == null) ? (that.description == null) : this.description.equals(that.description))
          && ((this.link_target == null) ? (that.link_target == null) : this.link_target.equals(that.link_target))
          && ((this.link_text == null) ? (that.link_text == null) : this.link_text.equals(that.link_text))
          && ((this.pinned == null) ? (that.pinned == null) : this.pinned.equals(that.pinned))
          && ((this.height == null) ? (that.height == null) : this.height.equals(that.height))
          && this.items.equals(that.items);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        h ^= (link_target == null) ? 0 : link_target.hashCode();
        h *= 1000003;
        h ^= (link_text == null) ? 0 : link_text.hashCode();
        h *= 1000003;
        h ^= (pinned == null) ? 0 : pinned.hashCode();
        h *= 1000003;
        // An Integer hashes to its own value, so a height of 200 contributes 200 at this step.
        h ^= (height == null) ? 0 : height.hashCode();
        h *= 1000003;
        h ^= items.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<AsContentGroupSectionCanvases> {
      /**
       * Reused for every canvas entry in the section.
       */
      final Item4.Mapper item4FieldMapper = new Item4.Mapper();

      @Override
      public AsContentGroupSectionCanvases map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String title = reader.readString($responseFields[1]);
        final String description = reader.readString($responseFields[2]);
        final String link_target = reader.readString($responseFields[3]);
        final String link_text = reader.readString($responseFields[4]);
        final Boolean pinned = reader.readBoolean($responseFields[5]);
        // Read as a boxed Integer, so an absent height remains null.
        final Integer height = reader.readInt($responseFields[6]);
        // Each element of items is parsed into an Item4 by item4FieldMapper.
        final List<Item4> items = reader.readList($responseFields[7], new ResponseReader.ListReader<Item4>() {
          @Override
          public Item4 read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Item4>() {
              @Override
              public Item4 read(ResponseReader reader) {
                return item4FieldMapper.map(reader);
              }
            });
          }
        });
        return new AsContentGroupSectionCanvases(__typename, title, description, link_target, link_text, pinned, height, items);
      }
    }
  }

  /**
   * A wrapper around one canvas. The canvas object itself is optional.
   */
  public static class Item4 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("canvas", "canvas", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final Canvas canvas;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked; canvas may be null.
     */
    public Item4(@NotNull String __typename, @Nullable Canvas canvas) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.canvas = canvas;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public Canvas canvas() {
      return this.canvas;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // A missing canvas is written as null instead of calling a marshaller.
          writer.writeObject($responseFields[1], canvas != null ? canvas.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Item4{"
          + "__typename=" + __typename + ", "
          + "canvas=" + canvas
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Item4) {
        Item4 that = (Item4) o;
        // canvas is compared null-safely.
        return this.__typename.equals(that.__typename)
          && ((this.canvas == null) ? (that.canvas == null) : this.canvas.equals(that.canvas));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (canvas == null) ? 0 : canvas.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Item4> {
      /**
       * Reused for the canvas in every entry.
       */
      final Canvas.Mapper canvasFieldMapper = new Canvas.Mapper();

      @Override
      public Item4 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Canvas canvas = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Canvas>() {
          @Override
          public Canvas read(ResponseReader reader) {
            return canvasFieldMapper.map(reader);
          }
        });
        return new Item4(__typename, canvas);
      }
    }
  }

  /**
   * An embedded canvas, identified only by its required url.
   */
  public static class Canvas {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("url", "url", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String url;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * url is checked, so a canvas object present without a url fails while the section is being
     * mapped.
     */
    public Canvas(@NotNull String __typename, @NotNull String url) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.url = Utils.checkNotNull(url, "url == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String url() {
      return this.url;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], url);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Canvas{"
          + "__typename=" + __typename + ", "
          + "url=" + url
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Canvas) {
        Canvas that = (Canvas) o;
        // Two canvases are equal when their type name and url match.
        return this.__typename.equals(that.__typename)
          && this.url.equals(that.url);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= url.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Canvas> {
      @Override
      public Canvas map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The url is read as plain text, with no parsing or validation.
        final String url = reader.readString($responseFields[1]);
        return new Canvas(__typename, url);
      }
    }
  }

  /**
   * Any section type this query does not know; only its type name is read.
   */
  public static class AsContentGroupSection implements Section {
    /**
     * One entry only, because the query selects nothing beyond the type name for unknown section
     * types.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * The type name is the only content and must be present.
     */
    public AsContentGroupSection(@NotNull String __typename) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes back only the type name, so any other data the server sent for this section is
          // not preserved.
          writer.writeString($responseFields[0], __typename);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "AsContentGroupSection{"
          + "__typename=" + __typename
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AsContentGroupSection) {
        AsContentGroupSection that = (AsContentGroupSection) o;
        // Two fallback sections are equal when their type names match.
        return this.__typename.equals(that.__typename);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<AsContentGroupSection> {
      @Override
      public AsContentGroupSection map(ResponseReader reader) {
        // Reads only __typename, which is the one field this class keeps.
        final String __typename = reader.readString($responseFields[0]);
        return new AsContentGroupSection(__typename);
      }
    }
  }

  /**
   * The signed-in member; user is null when the token has no user.
   */
  public static class Me {
    /**
     * Two entries. user carries the optional flag.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("user", "user", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final User2 user;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked; user may be null.
     */
    public Me(@NotNull String __typename, @Nullable User2 user) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.user = user;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public User2 user() {
      return this.user;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // A missing user is written as null instead of calling a marshaller.
          writer.writeObject($responseFields[1], user != null ? user.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Me{"
          + "__typename=" + __typename + ", "
          + "user=" + user
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Me) {
        Me that = (Me) o;
        // user is compared null-safely.
        return this.__typename.equals(that.__typename)
          && ((this.user == null) ? (that.user == null) : this.user.equals(that.user));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (user == null) ? 0 : user.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Me> {
      /**
       * Reused for the user read from the me field.
       */
      final User2.Mapper user2FieldMapper = new User2.Mapper();

      @Override
      public Me map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final User2 user = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<User2>() {
          @Override
          public User2 read(ResponseReader reader) {
            return user2FieldMapper.map(reader);
          }
        });
        return new Me(__typename, user);
      }
    }
  }

  /**
   * The signed-in user's id. Both fields are required.
   */
  public static class User2 {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("user_id", "user_id", null, false, CustomType.ID, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @NotNull
    final String user_id;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Both fields are checked, so a user object that is present without an id fails during
     * mapping.
     */
    public User2(@NotNull String __typename, @NotNull String user_id) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.user_id = Utils.checkNotNull(user_id, "user_id == null");
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @NotNull
    public String user_id() {
      return this.user_id;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // user_id is written through the ID custom type.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], user_id);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "User2{"
          + "__typename=" + __typename + ", "
          + "user_id=" + user_id
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof User2) {
        User2 that = (User2) o;
        return this.__typename.equals(that.__typename)
          && this.user_id.equals(that.user_id);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // Uses the id string's hash. A signed-in user with the same id and type name hashes alike.
        h ^= user_id.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<User2> {
      @Override
      public User2 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The id is read as a String through the ID custom type.
        final String user_id = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        return new User2(__typename, user_id);
      }
    }
  }
}
