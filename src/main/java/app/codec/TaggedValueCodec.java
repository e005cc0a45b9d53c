/*
 * Converts the app's enums and records to and from a tagged binary form on top of
 * StandardMessageCodec. The kind fixed at construction picks one group of types, and each group
 * numbers its types from byte 129 upward, so both ends must use the same kind for a byte to mean
 * the same type. On write, an enum is sent as its type byte followed by its code widened to long,
 * and a record as its type byte followed by a list of its fields. On read, readValueOfType sends
 * the type byte to the reader for the current kind, and that reader rebuilds the enum or record
 * from the decoded payload. Each write and read helper hands any byte or value it does not
 * recognise to the base codec, so standard values such as strings, numbers, lists and maps still
 * pass through.
 */
package app.codec;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.contact.Address4;
import app.contact.BoolTriple;
import app.contact.Category;
import app.contact.Flag;
import app.contact.TaggedText;
import app.geo.ArcRecord;
import app.geo.BlobRecord;
import app.geo.BoolValue;
import app.geo.ConfigRecord;
import app.geo.CurveSegment;
import app.geo.DocumentRecord;
import app.geo.DoublePair;
import app.geo.EdgeRecord;
import app.geo.ExtendedRecord;
import app.geo.Feature;
import app.geo.Five;
import app.geo.FlagRecord;
import app.geo.FullRecord;
import app.geo.HeaderRecord;
import app.geo.LabelRecord;
import app.geo.LevelKind;
import app.geo.MeasureRecord;
import app.geo.ModeKind;
import app.geo.NetworkRecord;
import app.geo.NumberValue;
import app.geo.ObjectHolder;
import app.geo.PairOfNames;
import app.geo.PairRecord;
import app.geo.PairedRoute;
import app.geo.PhaseKind;
import app.geo.PigeonReply;
import app.geo.Point;
import app.geo.PointHolder;
import app.geo.PointWeight;
import app.geo.ProfileRecord;
import app.geo.Quad;
import app.geo.Quintet;
import app.geo.Range2;
import app.geo.RegionKind;
import app.geo.RouteKind;
import app.geo.RoutingRecord;
import app.geo.Scalar;
import app.geo.ScaleKind;
import app.geo.Segment;
import app.geo.SegmentHolder;
import app.geo.SingleRef;
import app.geo.SizeRecord;
import app.geo.Stat;
import app.geo.TableRecord;
import app.geo.Tag;
import app.geo.TextValue;
import app.geo.TimeValue;
import app.geo.TrackRecord;
import app.geo.TripleRecord;
import app.geo.UnitKind;
import app.geo.WeightedObject;
import app.geo.ZoneType;
import app.mode.Mode;
import app.mode.NamedFlag;
import app.mode.NamedMode;
import app.schedule.Badge;
import app.schedule.CountValue;
import app.schedule.EnumPair;
import app.schedule.Measurement;
import app.schedule.MeasurementWrapper;
import app.schedule.Month;
import app.schedule.Priority;
import app.schedule.StringPair;
import app.schedule.TripleGroup;
import app.schedule.Weekday;
import app.settings.FlagValue;
import app.settings.SettingsRecord;
import messaging.ExposedByteArrayOutputStream;
import messaging.StandardMessageCodec;

/**
 * Message codec for the app's enums and records. Enums travel as their integer code, records as a
 * list of their fields, each behind its own type byte.
 */
public class TaggedValueCodec extends StandardMessageCodec {
  /** Selects which group of message types this codec handles. */
  public final int kind;

  /**
   * No range check is made. Kinds 0 to 6 each pick a group in readValueOfType, and any other
   * value picks the settings group there. In writeValue, only 0 to 4 and 7 pick a group, and
   * every other value goes to the base codec.
   */
  public TaggedValueCodec(int kind) {
    // The field is final, so one instance always encodes and decodes the same group. Byte 129 is
    // ZoneType under kind 1 but Weekday under kind 2, so a sender and receiver built with
    // different kinds would misread each other's custom values.
    this.kind = kind;
  }

  /**
   * Each case returns at once, so no case falls through to the next. The chosen reader returns
   * null for an absent payload or an unknown enum code, and it defers to the base codec for any
   * type byte outside its own range.
   */
  @Override
  public Object readValueOfType(byte type, ByteBuffer buffer) {
    // The kinds here differ from those in writeValue. Kinds 5 and 6 read through the base codec,
    // and every kind not listed, including 7 and any negative value, reads the settings group.
    switch (kind) {
      case 0:
        {
          return readStyleValue(type, buffer);
        }
      case 1:
        {
          return readSpecial(type, buffer);
        }
      case 2:
        {
          return readScheduleValue(type, buffer);
        }
      case 3:
        {
          return readContactValue(type, buffer);
        }
      case 4:
        {
          return readModeValue(type, buffer);
        }
      case 5:
        {
          // Kinds 5 and 6 define no custom types of their own. Every type byte, 129 and above
          // included, is decoded by the base codec as if no subclass were present.
          return super.readValueOfType(type, buffer);
        }
      case 6:
        {
          return super.readValueOfType(type, buffer);
        }
      default:
        {
          // Reached for kind 7 and for every kind other than 0 to 6. A codec built with kind 9,
          // for example, reads bytes 129 and 130 as settings values, although writeValue sends
          // kind 9 values straight to the base codec.
          return readSettingsValue(type, buffer);
        }
    }
  }

  /**
   * Decodes the kind 1 group. Bytes 129 to 136 are enums and 137 to 180 are records. Each record
   * branch rebuilds its object from the list that writeValue produced, reading fields by position.
   */
  private Object readSpecial(byte type, ByteBuffer buffer) {
    // The cast is needed because a byte holds only -128 to 127. Compared against the int literal
    // 129, type would be promoted and could never match. (byte) 129 is -127, which is the value
    // that was stored.
    if ((type == ((byte) 129))) {
      // The payload is expected to decode as a Long, which writeValue ensures by widening the
      // code. If it decodes to any other class, the cast throws ClassCastException. If it decodes
      // to null, the method returns null.
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        // intValue keeps only the low 32 bits. A Long of 4294967297 becomes 1, so it would match a
        // constant whose code is 1. In-range codes come through unchanged.
        int value = raw.intValue();
        // values() lists the constants in declaration order, and the loop returns the first whose
        // code matches. If two constants shared a code, the later one could never be read back. A
        // code matching none falls out of the loop.
        for (ZoneType item : ZoneType.values()) {
          if ((item.code == value)) return item;
        }
      }
      // Null here covers both a null payload and a code matching no constant. The caller cannot
      // tell the two apart, and no exception is raised for an unknown code.
      return null;
    }

    if ((type == ((byte) 130))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (UnitKind item : UnitKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 131))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (ModeKind item : ModeKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 132))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (RouteKind item : RouteKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 133))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (PhaseKind item : PhaseKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 134))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (LevelKind item : LevelKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 135))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (RegionKind item : RegionKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 136))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (ScaleKind item : ScaleKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 137))) {
      Object raw = readValue(buffer);
      // Any payload that is not a List, including null, leaves data null, and the branch returns
      // null rather than throwing.
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Indexes 0 to 3 must follow the order in which writeValue lists the fields. A shorter list
        // throws IndexOutOfBoundsException, and an element of another class throws ClassCastException. A
        // null element passes the cast and reaches the constructor as null.
        return new CurveSegment(((Double) data.get(0)), ((Point) data.get(1)), ((Double) data.get(2)), ((Double) data.get(3)));
      }
      return null;
    }

    if ((type == ((byte) 138))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // The element is passed without a cast, so any value the base codec or this codec can
        // decode is accepted. An empty list still throws IndexOutOfBoundsException from get(0).
        return new ObjectHolder(data.get(0));
      }
      return null;
    }

    if ((type == ((byte) 139))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // The cast succeeds only if element 0 decoded to a CurveSegment. writeValue sends it with
        // byte 137, so the nested read goes through the branch above.
        return new SegmentHolder(((CurveSegment) data.get(0)));
      }
      return null;
    }

    if ((type == ((byte) 140))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Element 0 must decode to a Point, which writeValue sends under byte 163.
        return new PointHolder(((Point) data.get(0)));
      }
      return null;
    }

    if ((type == ((byte) 141))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Element 0 is cast to Segment, written under byte 164 with two nested Points. Element 1
        // is a plain Double handled by the base codec.
        return new PairedRoute(((Segment) data.get(0)), ((Double) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 142))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Same layout as ArcRecord below, a Point then a Double, but under its own type byte. That
        // byte alone decides which class is built.
        return new PointWeight(((Point) data.get(0)), ((Double) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 143))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new DoublePair(((Double) data.get(0)), ((Double) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 144))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 0 is the weight and index 1 the Range2. This is the reverse of PointWeight, where
        // the object comes first, so the two layouts must not be swapped.
        return new WeightedObject(((Double) data.get(0)), ((Range2) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 145))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // A null element passes the Boolean cast, and BoolValue is then built with null.
        return new BoolValue(((Boolean) data.get(0)));
      }
      return null;
    }

    if ((type == ((byte) 146))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new NumberValue(((Double) data.get(0)));
      }
      return null;
    }

    if ((type == ((byte) 147))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Nine positions. Indexes 1 and 2 come back as TimeValue through byte 153, index 4 as a
        // Long and index 6 as a Point through byte 163. The order matches the field list in
        // writeValue.
        return new ExtendedRecord(((Boolean) data.get(0)), ((TimeValue) data.get(1)), ((TimeValue) data.get(2)), ((Boolean) data.get(3)), ((Long) data.get(4)), ((Double) data.get(5)), ((Point) data.get(6)), ((Double) data.get(7)), ((String) data.get(8)));
      }
      return null;
    }

    if ((type == ((byte) 148))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 1 and index 3 of ConfigRecord-style lists are cast to raw List, so nothing checks
        // their elements here. A wrong element type surfaces only when later code reads the list
        // with a specific element class.
        return new TrackRecord(((String) data.get(0)), ((List) data.get(1)), ((EdgeRecord) data.get(2)), ((Double) data.get(3)), ((Long) data.get(4)), ((Double) data.get(5)));
      }
      return null;
    }

    if ((type == ((byte) 149))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Both lists are cast to raw List without checking their elements, and index 2 must be a
        // Long. An Integer there would throw ClassCastException.
        return new EdgeRecord(((List) data.get(0)), ((List) data.get(1)), ((Long) data.get(2)));
      }
      return null;
    }

    if ((type == ((byte) 150))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new ArcRecord(((Point) data.get(0)), ((Double) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 151))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 0 is cast to String, so a payload decoding to any other class throws, while null
        // is let through.
        return new TextValue(((String) data.get(0)));
      }
      return null;
    }

    if ((type == ((byte) 152))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Range2 is nested inside several records here, so any change to its two-element layout
        // must be matched in writeValue under byte 152.
        return new Range2(((Double) data.get(0)), ((Double) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 153))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 0 must decode as a Long. TimeValue is itself nested in ExtendedRecord,
        // ConfigRecord, ProfileRecord and HeaderRecord, so those depend on this branch too.
        return new TimeValue(((Long) data.get(0)));
      }
      return null;
    }

    if ((type == ((byte) 154))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Two Strings then a Range2. FullRecord at byte 155 nests this record at index 6.
        return new LabelRecord(((String) data.get(0)), ((String) data.get(1)), ((Range2) data.get(2)));
      }
      return null;
    }

    if ((type == ((byte) 155))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Fourteen positions. Index 5 comes back through byte 173 as Tag, index 6 through 154 as
        // LabelRecord, and index 13 through enum byte 131 as ModeKind. A list shorter than 14
        // throws IndexOutOfBoundsException at the first missing index.
        return new FullRecord(((Double) data.get(0)), ((Range2) data.get(1)), ((Boolean) data.get(2)), ((Boolean) data.get(3)), ((Boolean) data.get(4)), ((Tag) data.get(5)), ((LabelRecord) data.get(6)), ((Point) data.get(7)), ((Double) data.get(8)), ((Boolean) data.get(9)), ((Double) data.get(10)), ((String) data.get(11)), ((String) data.get(12)), ((ModeKind) data.get(13)));
      }
      return null;
    }

    if ((type == ((byte) 156))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Ten positions. Indexes 2 and 7 are TimeValue, indexes 4 and 5 raw lists, and 8 and 9
        // Longs. The order must match the ConfigRecord field list in writeValue.
        return new ConfigRecord(((String) data.get(0)), ((Boolean) data.get(1)), ((TimeValue) data.get(2)), ((Boolean) data.get(3)), ((List) data.get(4)), ((List) data.get(5)), ((Boolean) data.get(6)), ((TimeValue) data.get(7)), ((Long) data.get(8)), ((Long) data.get(9)));
      }
      return null;
    }

    if ((type == ((byte) 157))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Twelve positions. Index 4 is the RouteKind enum from byte 132, and indexes 7 and 8 are
        // RoutingRecords from byte 158, each decoded by the branch below before this constructor
        // runs.
        return new ProfileRecord(((String) data.get(0)), ((Boolean) data.get(1)), ((TimeValue) data.get(2)), ((Boolean) data.get(3)), ((RouteKind) data.get(4)), ((List) data.get(5)), ((List) data.get(6)), ((RoutingRecord) data.get(7)), ((RoutingRecord) data.get(8)), ((Boolean) data.get(9)), ((Long) data.get(10)), ((Long) data.get(11)));
      }
      return null;
    }

    if ((type == ((byte) 158))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 0 is a PhaseKind decoded through enum byte 133, and index 1 a Tag from byte 173.
        return new RoutingRecord(((PhaseKind) data.get(0)), ((Tag) data.get(1)), ((Double) data.get(2)));
      }
      return null;
    }

    if ((type == ((byte) 159))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 0 is a LevelKind from enum byte 134. An unknown level code reads back as null and
        // is passed to the constructor as null.
        return new PairRecord(((LevelKind) data.get(0)), ((Double) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 160))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 2 is cast to byte[], so the base codec must decode that element as a byte array.
        return new TripleRecord(((Long) data.get(0)), ((Long) data.get(1)), ((byte[]) data.get(2)));
      }
      return null;
    }

    if ((type == ((byte) 161))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Six positions alternating types. Index 3 and index 5 must be Longs, and 1 and 4
        // Booleans.
        return new MeasureRecord(((String) data.get(0)), ((Boolean) data.get(1)), ((Double) data.get(2)), ((Long) data.get(3)), ((Boolean) data.get(4)), ((Long) data.get(5)));
      }
      return null;
    }

    if ((type == ((byte) 162))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new Quad(((Double) data.get(0)), ((Double) data.get(1)), ((Double) data.get(2)), ((Double) data.get(3)));
      }
      return null;
    }

    if ((type == ((byte) 163))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Point is read first as two Doubles. Its x and y order must match writeValue under byte
        // 163, because many records here nest it.
        return new Point(((Double) data.get(0)), ((Double) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 164))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Two Points, start then end, each decoded through byte 163 before the Segment is built.
        return new Segment(((Point) data.get(0)), ((Point) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 165))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 3 is a raw List whose elements are not checked here.
        return new Feature(((String) data.get(0)), ((Point) data.get(1)), ((Segment) data.get(2)), ((List) data.get(3)));
      }
      return null;
    }

    if ((type == ((byte) 166))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Twelve positions. Indexes 4 and 5 are Doubles written from the record's optional fields,
        // so null reaches the constructor when a value was absent.
        return new NetworkRecord(((String) data.get(0)), ((Tag) data.get(1)), ((Point) data.get(2)), ((Segment) data.get(3)), ((Double) data.get(4)), ((Double) data.get(5)), ((Range2) data.get(6)), ((Double) data.get(7)), ((Double) data.get(8)), ((Long) data.get(9)), ((Boolean) data.get(10)), ((Boolean) data.get(11)));
      }
      return null;
    }

    if ((type == ((byte) 167))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new SingleRef(((Segment) data.get(0)));
      }
      return null;
    }

    if ((type == ((byte) 168))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 0 is a CurveSegment from byte 137 and index 1 a DocumentRecord from byte 169. The
        // remaining eight positions, 2 through 9, are raw lists cast without element checks.
        return new TableRecord(((CurveSegment) data.get(0)), ((DocumentRecord) data.get(1)), ((List) data.get(2)), ((List) data.get(3)), ((List) data.get(4)), ((List) data.get(5)), ((List) data.get(6)), ((List) data.get(7)), ((List) data.get(8)), ((List) data.get(9)));
      }
      return null;
    }

    if ((type == ((byte) 169))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Twenty-one positions. Index 1 is SingleRef from byte 167, index 2 ZoneType from byte
        // 129, index 3 SizeRecord from byte 172, index 13 Quad from byte 162 and index 18
        // RegionKind from byte 135. Indexes 4 to 12 and 14 to 17 are Booleans. Inserting a field
        // shifts every later index on both sides.
        return new DocumentRecord(((Boolean) data.get(0)), ((SingleRef) data.get(1)), ((ZoneType) data.get(2)), ((SizeRecord) data.get(3)), ((Boolean) data.get(4)), ((Boolean) data.get(5)), ((Boolean) data.get(6)), ((Boolean) data.get(7)), ((Boolean) data.get(8)), ((Boolean) data.get(9)), ((Boolean) data.get(10)), ((Boolean) data.get(11)), ((Boolean) data.get(12)), ((Quad) data.get(13)), ((Boolean) data.get(14)), ((Boolean) data.get(15)), ((Boolean) data.get(16)), ((Boolean) data.get(17)), ((RegionKind) data.get(18)), ((String) data.get(19)), ((String) data.get(20)));
      }
      return null;
    }

    if ((type == ((byte) 170))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Two Longs. Integers would fail the casts, so the writer must supply long values.
        return new PigeonReply(((Long) data.get(0)), ((Long) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 171))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new FlagRecord(((Boolean) data.get(0)), ((Boolean) data.get(1)), ((Double) data.get(2)), ((Double) data.get(3)));
      }
      return null;
    }

    if ((type == ((byte) 172))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Width at index 0 and height at index 1. DocumentRecord nests this record at its index 3.
        return new SizeRecord(((Double) data.get(0)), ((Double) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 173))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Like ObjectHolder, element 0 is passed without a cast, so Tag accepts whatever value was
        // decoded there.
        return new Tag(data.get(0));
      }
      return null;
    }

    if ((type == ((byte) 174))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new Scalar(((Double) data.get(0)));
      }
      return null;
    }

    if ((type == ((byte) 175))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 0 is a byte array and index 1 a Range2 from byte 152.
        return new BlobRecord(((byte[]) data.get(0)), ((Range2) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 176))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new PairOfNames(((String) data.get(0)), ((String) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 177))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new Stat(((String) data.get(0)), ((Double) data.get(1)), ((Range2) data.get(2)));
      }
      return null;
    }

    if ((type == ((byte) 178))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 1 is a ScaleKind from enum byte 136. The last two Doubles come from optional
        // fields and may be null.
        return new Five(((String) data.get(0)), ((ScaleKind) data.get(1)), ((Double) data.get(2)), ((Double) data.get(3)), ((Double) data.get(4)));
      }
      return null;
    }

    if ((type == ((byte) 179))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Same layout as Five except that index 0 is a byte[] rather than a String. The type byte,
        // 179 against 178, is what tells them apart.
        return new Quintet(((byte[]) data.get(0)), ((ScaleKind) data.get(1)), ((Double) data.get(2)), ((Double) data.get(3)), ((Double) data.get(4)));
      }
      return null;
    }

    if ((type == ((byte) 180))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Indexes 0, 1, 2 and 5 are TimeValues from byte 153 and index 3 a Tag from byte 173,
        // which puts the String at index 4.
        return new HeaderRecord(((TimeValue) data.get(0)), ((TimeValue) data.get(1)), ((TimeValue) data.get(2)), ((Tag) data.get(3)), ((String) data.get(4)), ((TimeValue) data.get(5)));
      }
      return null;
    }

    // Reached for bytes below 129 and for 181 and above. The base codec then decodes or rejects
    // them.
    return super.readValueOfType(type, buffer);
  }

  /**
   * Decodes the kind 0 group, which holds enums only, at bytes 129 to 139. Each uses the same
   * Long-to-code scan as the other groups and returns null for a null payload or an unknown code.
   */
  private Object readStyleValue(byte type, ByteBuffer buffer) {
    if ((type == ((byte) 129))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        // This lookup runs once per decoded value. Its cost grows with the number of constants,
        // which is small for enums like these.
        for (CursorMode item : CursorMode.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 130))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (ShapeKind item : ShapeKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 131))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (ColorKind item : ColorKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 132))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (FillKind item : FillKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 133))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (LineStyle item : LineStyle.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 134))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (BorderKind item : BorderKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 135))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (GradientKind item : GradientKind.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 136))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (TextAlign item : TextAlign.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 137))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (FontWeight item : FontWeight.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 138))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (ImageFormat item : ImageFormat.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 139))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (AudioCodec item : AudioCodec.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    // Bytes outside 129 to 139 go to the base codec, so a record byte from another group is not
    // recognised here.
    return super.readValueOfType(type, buffer);
  }

  /**
   * Decodes the kind 2 group: three enums at 129 to 131, then records at 132 to 138. Records nest
   * values from this same group, so the element casts rely on the writer having used kind 2 as
   * well.
   */
  private Object readScheduleValue(byte type, ByteBuffer buffer) {
    if ((type == ((byte) 129))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (Weekday item : Weekday.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 130))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (Month item : Month.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 131))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (Priority item : Priority.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 132))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Two Booleans then a Long count. A null payload or a non-list payload gives null.
        return new Badge(((Boolean) data.get(0)), ((Boolean) data.get(1)), ((Long) data.get(2)));
      }
      return null;
    }

    if ((type == ((byte) 133))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new Measurement(((Double) data.get(0)), ((Double) data.get(1)), ((Long) data.get(2)));
      }
      return null;
    }

    if ((type == ((byte) 134))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Element 0 must have decoded through byte 133 into a Measurement. Otherwise the cast
        // throws ClassCastException.
        return new MeasurementWrapper(((Measurement) data.get(0)));
      }
      return null;
    }

    if ((type == ((byte) 135))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new CountValue(((Long) data.get(0)));
      }
      return null;
    }

    if ((type == ((byte) 136))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Month is read at index 0 and Weekday at index 1, each through its enum byte 130 or 129.
        // An unknown code in either becomes null.
        return new EnumPair(((Month) data.get(0)), ((Weekday) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 137))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        return new StringPair(((String) data.get(0)), ((String) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 138))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 0 is a Priority from byte 131 and index 1 a StringPair from byte 137. The list at
        // index 2 is cast raw without element checks.
        return new TripleGroup(((Priority) data.get(0)), ((StringPair) data.get(1)), ((List) data.get(2)));
      }
      return null;
    }

    return super.readValueOfType(type, buffer);
  }

  /**
   * Decodes the kind 3 group: enums Category and Flag at 129 and 130, then three records at 131 to
   * 133.
   */
  private Object readContactValue(byte type, ByteBuffer buffer) {
    if ((type == ((byte) 129))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (Category item : Category.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 130))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (Flag item : Flag.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 131))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Four Strings in fixed order. Swapping two fields in writeValue would silently swap them
        // here, since all four casts succeed.
        return new Address4(((String) data.get(0)), ((String) data.get(1)), ((String) data.get(2)), ((String) data.get(3)));
      }
      return null;
    }

    if ((type == ((byte) 132))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 0 comes back as a Category through byte 129. A Category code that matches no
        // constant arrives as null.
        return new TaggedText(((Category) data.get(0)), ((String) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 133))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Three Booleans. Null elements pass the casts and reach the constructor.
        return new BoolTriple(((Boolean) data.get(0)), ((Boolean) data.get(1)), ((Boolean) data.get(2)));
      }
      return null;
    }

    return super.readValueOfType(type, buffer);
  }

  /**
   * Decodes the kind 4 group: the Mode enum at 129 and two records at 130 and 131.
   */
  private Object readModeValue(byte type, ByteBuffer buffer) {
    if ((type == ((byte) 129))) {
      Long raw = (Long) readValue(buffer);
      if ((raw != null)) {
        int value = raw.intValue();
        for (Mode item : Mode.values()) {
          if ((item.code == value)) return item;
        }
      }
      return null;
    }

    if ((type == ((byte) 130))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // A String then a Boolean, in the order writeModeValue writes them.
        return new NamedFlag(((String) data.get(0)), ((Boolean) data.get(1)));
      }
      return null;
    }

    if ((type == ((byte) 131))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 1 is cast to Mode, which decoded through byte 129 of this same group.
        return new NamedMode(((String) data.get(0)), ((Mode) data.get(1)));
      }
      return null;
    }

    return super.readValueOfType(type, buffer);
  }

  /**
   * Kind 7 types, which are also read for any kind not listed in readValueOfType. Byte 129 is
   * SettingsRecord and byte 130 is FlagValue.
   */
  private Object readSettingsValue(byte type, ByteBuffer buffer) {
    if ((type == ((byte) 129))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // Index 2 is cast to raw Map. Its keys and values are whatever the base codec decoded, and
        // no types are checked here.
        return new SettingsRecord(((Boolean) data.get(0)), ((Boolean) data.get(1)), ((Map) data.get(2)));
      }
      return null;
    }

    if ((type == ((byte) 130))) {
      Object raw = readValue(buffer);
      List<?> data = (((raw instanceof List<?>)) ? ((List<?>) raw) : null);
      if ((data != null)) {
        // A one-element list. An empty list throws IndexOutOfBoundsException from get(0).
        return new FlagValue(((Boolean) data.get(0)));
      }
      return null;
    }

    // Reached for bytes other than 129 and 130, including bytes that other groups define.
    return super.readValueOfType(type, buffer);
  }

  /**
   * Writes the type byte, then passes the payload back through writeValue. A nested record or enum
   * therefore gets its own type byte under the same kind, and that is what lets the reader's casts
   * of nested elements succeed. A value of no type known to the current kind goes to the base
   * codec.
   */
  @Override
  public void writeValue(ExposedByteArrayOutputStream output, Object value) {
    // The kinds here differ from those in readValueOfType. Only 0 to 4 and 7 reach a group writer,
    // and kinds 5, 6 and everything else go to the base codec. Each group writer defers to the
    // base codec for values it does not recognise.
    switch (kind) {
      case 0:
        {
          writeStyleValue(output, value);
          return;
        }
      case 1:
        {
          // The instanceof tests run in order and the first match wins. If one of these classes
          // extended another, the later one would need to move ahead of its parent to keep its own
          // type byte.
          if ((value instanceof ZoneType)) {
            output.write(((byte) 129));
            // The code is widened to long because the reader casts what it gets back to Long. As a
            // Long it matches none of these branches and is written by super.writeValue.
            writeValue(output, ((long) ((ZoneType) value).code));
          } else if ((value instanceof UnitKind)) {
            output.write(((byte) 130));
            writeValue(output, ((long) ((UnitKind) value).code));
          } else if ((value instanceof ModeKind)) {
            output.write(((byte) 131));
            writeValue(output, ((long) ((ModeKind) value).code));
          } else if ((value instanceof RouteKind)) {
            output.write(((byte) 132));
            writeValue(output, ((long) ((RouteKind) value).code));
          } else if ((value instanceof PhaseKind)) {
            output.write(((byte) 133));
            writeValue(output, ((long) ((PhaseKind) value).code));
          } else if ((value instanceof LevelKind)) {
            output.write(((byte) 134));
            writeValue(output, ((long) ((LevelKind) value).code));
          } else if ((value instanceof RegionKind)) {
            output.write(((byte) 135));
            writeValue(output, ((long) ((RegionKind) value).code));
          } else if ((value instanceof ScaleKind)) {
            output.write(((byte) 136));
            writeValue(output, ((long) ((ScaleKind) value).code));
          } else if ((value instanceof CurveSegment)) {
            output.write(((byte) 137));
            // Arrays.asList keeps null elements. A null field is then written by the base codec as
            // null and reaches the reader's constructor as null.
            writeValue(output, Arrays.asList(((CurveSegment) value).firstValue, ((CurveSegment) value).point, ((CurveSegment) value).secondValue, ((CurveSegment) value).thirdValue));
          } else if ((value instanceof ObjectHolder)) {
            output.write(((byte) 138));
            // singletonList always yields exactly one element, even when the held value is null,
            // so the reader's get(0) always finds an index.
            writeValue(output, Collections.singletonList(((ObjectHolder) value).value));
          } else if ((value instanceof SegmentHolder)) {
            output.write(((byte) 139));
            writeValue(output, Collections.singletonList(((SegmentHolder) value).segment));
          } else if ((value instanceof PointHolder)) {
            output.write(((byte) 140));
            writeValue(output, Collections.singletonList(((PointHolder) value).point));
          } else if ((value instanceof PairedRoute)) {
            output.write(((byte) 141));
            // segment recurses through writeValue and goes out under byte 164 with its two Points
            // under 163, which is what lets the reader cast index 0 back to Segment.
            writeValue(output, Arrays.asList(((PairedRoute) value).segment, ((PairedRoute) value).value));
          } else if ((value instanceof PointWeight)) {
            output.write(((byte) 142));
            writeValue(output, Arrays.asList(((PointWeight) value).point, ((PointWeight) value).weight));
          } else if ((value instanceof DoublePair)) {
            output.write(((byte) 143));
            writeValue(output, Arrays.asList(((DoublePair) value).first, ((DoublePair) value).second));
          } else if ((value instanceof WeightedObject)) {
            output.write(((byte) 144));
            writeValue(output, Arrays.asList(((WeightedObject) value).weight, ((WeightedObject) value).range));
          } else if ((value instanceof BoolValue)) {
            output.write(((byte) 145));
            writeValue(output, Collections.singletonList(((BoolValue) value).value));
          } else if ((value instanceof NumberValue)) {
            output.write(((byte) 146));
            writeValue(output, Collections.singletonList(((NumberValue) value).value));
          } else if ((value instanceof ExtendedRecord)) {
            output.write(((byte) 147));
            // The nine fields are listed in the positions the reader for byte 147 uses. startTime
            // and endTime recurse under byte 153, point under 163.
            writeValue(output, Arrays.asList(((ExtendedRecord) value).firstFlag, ((ExtendedRecord) value).startTime, ((ExtendedRecord) value).endTime, ((ExtendedRecord) value).secondFlag, ((ExtendedRecord) value).count, ((ExtendedRecord) value).firstValue, ((ExtendedRecord) value).point, ((ExtendedRecord) value).secondValue, ((ExtendedRecord) value).text));
          } else if ((value instanceof TrackRecord)) {
            output.write(((byte) 148));
            // items is written as a whole list. Its elements go through writeValue one by one, so
            // each carries its own type byte.
            writeValue(output, Arrays.asList(((TrackRecord) value).name, ((TrackRecord) value).items, ((TrackRecord) value).edge, ((TrackRecord) value).value, ((TrackRecord) value).count, ((TrackRecord) value).optionalValue));
          } else if ((value instanceof EdgeRecord)) {
            output.write(((byte) 149));
            writeValue(output, Arrays.asList(((EdgeRecord) value).firstItems, ((EdgeRecord) value).secondItems, ((EdgeRecord) value).count));
          } else if ((value instanceof ArcRecord)) {
            output.write(((byte) 150));
            writeValue(output, Arrays.asList(((ArcRecord) value).point, ((ArcRecord) value).value));
          } else if ((value instanceof TextValue)) {
            output.write(((byte) 151));
            writeValue(output, Collections.singletonList(((TextValue) value).text));
          } else if ((value instanceof Range2)) {
            output.write(((byte) 152));
            // start is written before end. Range2 appears inside many records, so this order is
            // shared by every one of them.
            writeValue(output, Arrays.asList(((Range2) value).start, ((Range2) value).end));
          } else if ((value instanceof TimeValue)) {
            output.write(((byte) 153));
            writeValue(output, Collections.singletonList(((TimeValue) value).value));
          } else if ((value instanceof LabelRecord)) {
            output.write(((byte) 154));
            writeValue(output, Arrays.asList(((LabelRecord) value).firstText, ((LabelRecord) value).secondText, ((LabelRecord) value).range));
          } else if ((value instanceof FullRecord)) {
            output.write(((byte) 155));
            // The tag, label, point and mode fields each recurse to their own bytes, 173, 154, 163
            // and 131, in the positions the reader for byte 155 expects.
            writeValue(output, Arrays.asList(((FullRecord) value).firstValue, ((FullRecord) value).range, ((FullRecord) value).firstFlag, ((FullRecord) value).secondFlag, ((FullRecord) value).thirdFlag, ((FullRecord) value).tag, ((FullRecord) value).label, ((FullRecord) value).point, ((FullRecord) value).secondValue, ((FullRecord) value).fourthFlag, ((FullRecord) value).thirdValue, ((FullRecord) value).firstText, ((FullRecord) value).secondText, ((FullRecord) value).mode));
          } else if ((value instanceof ConfigRecord)) {
            output.write(((byte) 156));
            writeValue(output, Arrays.asList(((ConfigRecord) value).name, ((ConfigRecord) value).firstFlag, ((ConfigRecord) value).firstTime, ((ConfigRecord) value).secondFlag, ((ConfigRecord) value).firstItems, ((ConfigRecord) value).secondItems, ((ConfigRecord) value).thirdFlag, ((ConfigRecord) value).secondTime, ((ConfigRecord) value).firstCount, ((ConfigRecord) value).secondCount));
          } else if ((value instanceof ProfileRecord)) {
            output.write(((byte) 157));
            // firstRouting and secondRouting at positions 7 and 8 each recurse under byte 158.
            // route at position 4 goes out as enum byte 132.
            writeValue(output, Arrays.asList(((ProfileRecord) value).name, ((ProfileRecord) value).firstFlag, ((ProfileRecord) value).time, ((ProfileRecord) value).secondFlag, ((ProfileRecord) value).route, ((ProfileRecord) value).firstItems, ((ProfileRecord) value).secondItems, ((ProfileRecord) value).firstRouting, ((ProfileRecord) value).secondRouting, ((ProfileRecord) value).thirdFlag, ((ProfileRecord) value).firstCount, ((ProfileRecord) value).secondCount));
          } else if ((value instanceof RoutingRecord)) {
            output.write(((byte) 158));
            writeValue(output, Arrays.asList(((RoutingRecord) value).phase, ((RoutingRecord) value).tag, ((RoutingRecord) value).value));
          } else if ((value instanceof PairRecord)) {
            output.write(((byte) 159));
            writeValue(output, Arrays.asList(((PairRecord) value).level, ((PairRecord) value).value));
          } else if ((value instanceof TripleRecord)) {
            output.write(((byte) 160));
            // bytes is passed through as an array and left to the base codec to encode.
            writeValue(output, Arrays.asList(((TripleRecord) value).first, ((TripleRecord) value).second, ((TripleRecord) value).bytes));
          } else if ((value instanceof MeasureRecord)) {
            output.write(((byte) 161));
            writeValue(output, Arrays.asList(((MeasureRecord) value).name, ((MeasureRecord) value).firstFlag, ((MeasureRecord) value).value, ((MeasureRecord) value).firstCount, ((MeasureRecord) value).secondFlag, ((MeasureRecord) value).secondCount));
          } else if ((value instanceof Quad)) {
            output.write(((byte) 162));
            writeValue(output, Arrays.asList(((Quad) value).first, ((Quad) value).second, ((Quad) value).third, ((Quad) value).fourth));
          } else if ((value instanceof Point)) {
            output.write(((byte) 163));
            // x is written before y, matching the reader's Point constructor order.
            writeValue(output, Arrays.asList(((Point) value).x, ((Point) value).y));
          } else if ((value instanceof Segment)) {
            output.write(((byte) 164));
            writeValue(output, Arrays.asList(((Segment) value).start, ((Segment) value).end));
          } else if ((value instanceof Feature)) {
            output.write(((byte) 165));
            writeValue(output, Arrays.asList(((Feature) value).name, ((Feature) value).point, ((Feature) value).segment, ((Feature) value).items));
          } else if ((value instanceof NetworkRecord)) {
            output.write(((byte) 166));
            writeValue(output, Arrays.asList(((NetworkRecord) value).name, ((NetworkRecord) value).tag, ((NetworkRecord) value).point, ((NetworkRecord) value).segment, ((NetworkRecord) value).firstOptional, ((NetworkRecord) value).secondOptional, ((NetworkRecord) value).range, ((NetworkRecord) value).firstValue, ((NetworkRecord) value).secondValue, ((NetworkRecord) value).count, ((NetworkRecord) value).firstFlag, ((NetworkRecord) value).secondFlag));
          } else if ((value instanceof SingleRef)) {
            output.write(((byte) 167));
            writeValue(output, Collections.singletonList(((SingleRef) value).segment));
          } else if ((value instanceof TableRecord)) {
            output.write(((byte) 168));
            // curve and document recurse under bytes 137 and 169. Positions 2 to 9 are the eight
            // lists, written element by element.
            writeValue(output, Arrays.asList(((TableRecord) value).curve, ((TableRecord) value).document, ((TableRecord) value).firstItems, ((TableRecord) value).secondItems, ((TableRecord) value).thirdItems, ((TableRecord) value).fourthItems, ((TableRecord) value).fifthItems, ((TableRecord) value).sixthItems, ((TableRecord) value).seventhItems, ((TableRecord) value).eighthItems));
          } else if ((value instanceof DocumentRecord)) {
            output.write(((byte) 169));
            // The order is fixed at twenty-one positions. Adding a field anywhere but the end
            // changes every later index the reader for byte 169 uses.
            writeValue(output, Arrays.asList(((DocumentRecord) value).firstFlag, ((DocumentRecord) value).ref, ((DocumentRecord) value).zone, ((DocumentRecord) value).size, ((DocumentRecord) value).secondFlag, ((DocumentRecord) value).thirdFlag, ((DocumentRecord) value).fourthFlag, ((DocumentRecord) value).fifthFlag, ((DocumentRecord) value).sixthFlag, ((DocumentRecord) value).seventhFlag, ((DocumentRecord) value).eighthFlag, ((DocumentRecord) value).ninthFlag, ((DocumentRecord) value).tenthFlag, ((DocumentRecord) value).quad, ((DocumentRecord) value).eleventhFlag, ((DocumentRecord) value).twelfthFlag, ((DocumentRecord) value).thirteenthFlag, ((DocumentRecord) value).fourteenthFlag, ((DocumentRecord) value).region, ((DocumentRecord) value).firstText, ((DocumentRecord) value).secondText));
          } else if ((value instanceof PigeonReply)) {
            output.write(((byte) 170));
            writeValue(output, Arrays.asList(((PigeonReply) value).first, ((PigeonReply) value).second));
          } else if ((value instanceof FlagRecord)) {
            output.write(((byte) 171));
            writeValue(output, Arrays.asList(((FlagRecord) value).firstFlag, ((FlagRecord) value).secondFlag, ((FlagRecord) value).firstValue, ((FlagRecord) value).secondValue));
          } else if ((value instanceof SizeRecord)) {
            output.write(((byte) 172));
            writeValue(output, Arrays.asList(((SizeRecord) value).width, ((SizeRecord) value).height));
          } else if ((value instanceof Tag)) {
            output.write(((byte) 173));
            // The held value is written as is. Anything the base codec cannot encode makes this
            // write fail.
            writeValue(output, Collections.singletonList(((Tag) value).value));
          } else if ((value instanceof Scalar)) {
            output.write(((byte) 174));
            writeValue(output, Collections.singletonList(((Scalar) value).value));
          } else if ((value instanceof BlobRecord)) {
            output.write(((byte) 175));
            writeValue(output, Arrays.asList(((BlobRecord) value).bytes, ((BlobRecord) value).range));
          } else if ((value instanceof PairOfNames)) {
            output.write(((byte) 176));
            writeValue(output, Arrays.asList(((PairOfNames) value).firstName, ((PairOfNames) value).secondName));
          } else if ((value instanceof Stat)) {
            output.write(((byte) 177));
            writeValue(output, Arrays.asList(((Stat) value).name, ((Stat) value).value, ((Stat) value).range));
          } else if ((value instanceof Five)) {
            output.write(((byte) 178));
            // scale goes out as enum byte 136. The two optional Doubles may be null and are kept
            // as list elements.
            writeValue(output, Arrays.asList(((Five) value).name, ((Five) value).scale, ((Five) value).value, ((Five) value).firstOptional, ((Five) value).secondOptional));
          } else if ((value instanceof Quintet)) {
            output.write(((byte) 179));
            writeValue(output, Arrays.asList(((Quintet) value).bytes, ((Quintet) value).scale, ((Quintet) value).value, ((Quintet) value).firstOptional, ((Quintet) value).secondOptional));
          } else if ((value instanceof HeaderRecord)) {
            output.write(((byte) 180));
            writeValue(output, Arrays.asList(((HeaderRecord) value).firstTime, ((HeaderRecord) value).secondTime, ((HeaderRecord) value).thirdTime, ((HeaderRecord) value).tag, ((HeaderRecord) value).text, ((HeaderRecord) value).fourthTime));
          } else {
            // For example, a String or a Map under kind 1 takes this path and is written with the
            // base codec's own type byte.
            super.writeValue(output, value);
          }
          return;
        }
      case 2:
        {
          writeScheduleValue(output, value);
          return;
        }
      case 3:
        {
          writeContactValue(output, value);
          return;
        }
      case 4:
        {
          writeModeValue(output, value);
          return;
        }
      // Kind 7 is the only kind that writes settings values. On read, kind 7 and any other
      // unlisted kind use readSettingsValue.
      case 7:
        {
          writeSettingsValue(output, value);
          return;
        }
      default:
        {
          // Kinds 5 and 6 land here and read through the base codec as well, so their round trip
          // only ever uses the base codec's types.
          super.writeValue(output, value);
          return;
        }
    }
  }

  /**
   * Writes the kind 0 enums as bytes 129 to 139, each with its code widened to long. The bytes
   * mirror readStyleValue, so adding a constant class means adding a branch on both sides with the
   * same byte.
   */
  private void writeStyleValue(ExposedByteArrayOutputStream output, Object value) {
    if ((value instanceof CursorMode)) {
      output.write(((byte) 129));
      writeValue(output, ((long) ((CursorMode) value).code));
    } else if ((value instanceof ShapeKind)) {
      output.write(((byte) 130));
      writeValue(output, ((long) ((ShapeKind) value).code));
    } else if ((value instanceof ColorKind)) {
      output.write(((byte) 131));
      writeValue(output, ((long) ((ColorKind) value).code));
    } else if ((value instanceof FillKind)) {
      output.write(((byte) 132));
      writeValue(output, ((long) ((FillKind) value).code));
    } else if ((value instanceof LineStyle)) {
      output.write(((byte) 133));
      writeValue(output, ((long) ((LineStyle) value).code));
    } else if ((value instanceof BorderKind)) {
      output.write(((byte) 134));
      writeValue(output, ((long) ((BorderKind) value).code));
    } else if ((value instanceof GradientKind)) {
      output.write(((byte) 135));
      writeValue(output, ((long) ((GradientKind) value).code));
    } else if ((value instanceof TextAlign)) {
      output.write(((byte) 136));
      writeValue(output, ((long) ((TextAlign) value).code));
    } else if ((value instanceof FontWeight)) {
      output.write(((byte) 137));
      writeValue(output, ((long) ((FontWeight) value).code));
    } else if ((value instanceof ImageFormat)) {
      output.write(((byte) 138));
      writeValue(output, ((long) ((ImageFormat) value).code));
    } else if ((value instanceof AudioCodec)) {
      output.write(((byte) 139));
      writeValue(output, ((long) ((AudioCodec) value).code));
    } else {
      // A non-enum value, or an enum of another group, goes to the base codec under kind 0.
      super.writeValue(output, value);
    }
  }

  /**
   * Writes the kind 2 group. Enums come first at 129 to 131, and records follow at 132 to 138 as
   * field lists.
   */
  private void writeScheduleValue(ExposedByteArrayOutputStream output, Object value) {
    if ((value instanceof Weekday)) {
      output.write(((byte) 129));
      writeValue(output, ((long) ((Weekday) value).code));
    } else if ((value instanceof Month)) {
      output.write(((byte) 130));
      writeValue(output, ((long) ((Month) value).code));
    } else if ((value instanceof Priority)) {
      output.write(((byte) 131));
      writeValue(output, ((long) ((Priority) value).code));
    } else if ((value instanceof Badge)) {
      output.write(((byte) 132));
      // Two flags then count, matching the reader for byte 132.
      writeValue(output, Arrays.asList(((Badge) value).firstFlag, ((Badge) value).secondFlag, ((Badge) value).count));
    } else if ((value instanceof Measurement)) {
      output.write(((byte) 133));
      writeValue(output, Arrays.asList(((Measurement) value).firstValue, ((Measurement) value).secondValue, ((Measurement) value).count));
    } else if ((value instanceof MeasurementWrapper)) {
      output.write(((byte) 134));
      // measurement recurses through writeValue and gets byte 133, which is what the read for
      // byte 134 casts back to Measurement.
      writeValue(output, Collections.singletonList(((MeasurementWrapper) value).measurement));
    } else if ((value instanceof CountValue)) {
      output.write(((byte) 135));
      writeValue(output, Collections.singletonList(((CountValue) value).count));
    } else if ((value instanceof EnumPair)) {
      output.write(((byte) 136));
      // month is written before weekday, and each recurses as an enum under byte 130 or 129.
      writeValue(output, Arrays.asList(((EnumPair) value).month, ((EnumPair) value).weekday));
    } else if ((value instanceof StringPair)) {
      output.write(((byte) 137));
      writeValue(output, Arrays.asList(((StringPair) value).first, ((StringPair) value).second));
    } else if ((value instanceof TripleGroup)) {
      output.write(((byte) 138));
      // pair recurses under byte 137 so the reader for byte 138 can cast it back to StringPair.
      // items is written as a list.
      writeValue(output, Arrays.asList(((TripleGroup) value).priority, ((TripleGroup) value).pair, ((TripleGroup) value).items));
    } else {
      // Values outside the kind 2 group, including records from other groups, are written by the
      // base codec.
      super.writeValue(output, value);
    }
  }

  /**
   * Writes the kind 3 group, mirroring readContactValue byte for byte.
   */
  private void writeContactValue(ExposedByteArrayOutputStream output, Object value) {
    if ((value instanceof Category)) {
      output.write(((byte) 129));
      writeValue(output, ((long) ((Category) value).code));
    } else if ((value instanceof Flag)) {
      output.write(((byte) 130));
      writeValue(output, ((long) ((Flag) value).code));
    } else if ((value instanceof Address4)) {
      output.write(((byte) 131));
      // Four strings in the order the reader for byte 131 casts them.
      writeValue(output, Arrays.asList(((Address4) value).first, ((Address4) value).second, ((Address4) value).third, ((Address4) value).fourth));
    } else if ((value instanceof TaggedText)) {
      output.write(((byte) 132));
      // category recurses through writeValue and goes out with byte 129, which the read for
      // byte 132 casts back to Category.
      writeValue(output, Arrays.asList(((TaggedText) value).category, ((TaggedText) value).text));
    } else if ((value instanceof BoolTriple)) {
      output.write(((byte) 133));
      // Three Booleans, first to third.
      writeValue(output, Arrays.asList(((BoolTriple) value).first, ((BoolTriple) value).second, ((BoolTriple) value).third));
    } else {
      super.writeValue(output, value);
    }
  }

  /**
   * Writes the kind 4 group: the Mode enum at 129, then NamedFlag and NamedMode as field lists.
   */
  private void writeModeValue(ExposedByteArrayOutputStream output, Object value) {
    if ((value instanceof Mode)) {
      output.write(((byte) 129));
      writeValue(output, ((long) ((Mode) value).code));
    } else if ((value instanceof NamedFlag)) {
      output.write(((byte) 130));
      // name goes first and flag second, matching the reader's String then Boolean casts.
      writeValue(output, Arrays.asList(((NamedFlag) value).name, ((NamedFlag) value).flag));
    } else if ((value instanceof NamedMode)) {
      output.write(((byte) 131));
      // mode recurses through writeValue and goes out with byte 129, so the read for byte 131
      // can cast it back to Mode.
      writeValue(output, Arrays.asList(((NamedMode) value).name, ((NamedMode) value).mode));
    } else {
      super.writeValue(output, value);
    }
  }

  /**
   * Writes the kind 7 group. SettingsRecord goes out at 129 and FlagValue at 130.
   */
  private void writeSettingsValue(ExposedByteArrayOutputStream output, Object value) {
    if ((value instanceof SettingsRecord)) {
      output.write(((byte) 129));
      // values is written as a whole map. Its keys and values recurse through writeValue under
      // kind 7.
      writeValue(output, Arrays.asList(((SettingsRecord) value).firstFlag, ((SettingsRecord) value).secondFlag, ((SettingsRecord) value).values));
    } else if ((value instanceof FlagValue)) {
      output.write(((byte) 130));
      // A one-element list holding the flag, read back by the branch for byte 130.
      writeValue(output, Collections.singletonList(((FlagValue) value).value));
    } else {
      // Anything else is written by the base codec, so plain values mixed into kind 7 messages
      // still encode.
      super.writeValue(output, value);
    }
  }
}
