/*
 * Tests TaggedValueCodec, a MessageCodec whose constructor kind selects which set of enums and
 * records it can encode beyond the standard codec's values. Each kind test round-trips every
 * value: it decodes the encoded bytes, checks the decoded class, and checks that encoding the
 * decoded value gives the same bytes. The remaining tests pin three rules. Standard values encode
 * as StandardMessageCodec does under every kind tried. A type byte from 129 with an unknown enum
 * code decodes to null. A value outside the chosen kind's set is refused with
 * IllegalArgumentException.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.contact.*;
import app.geo.*;
import app.mode.*;
import app.schedule.*;
import app.settings.*;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import messaging.ExposedByteArrayOutputStream;
import messaging.StandardMessageCodec;
import messaging.MessageCodec;
import org.junit.Test;

public class TaggedValueCodecTest {

    /**
     * Copies from the buffer's position to its limit and advances the position, so each buffer can
     * be read only once.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    /** Decodes each value's bytes, then checks the class and that encoding it again gives them back. */
    private static void roundTrip(int kind, Object... values) {
        MessageCodec codec = new TaggedValueCodec(kind);
        for (Object value : values) {
            byte[] encoded = bytes(codec.encodeMessage(value));
            Object decoded = codec.decodeMessage(ByteBuffer.wrap(encoded));
            // Lists decode as ArrayList whatever list class went in, for example the class List.of
            // returns, so for them the expected class is ArrayList.
            assertEquals(value instanceof List ? ArrayList.class : value.getClass(), decoded.getClass());
            // Comparing the re-encoded bytes covers nested fields and byte arrays without relying
            // on the records' equals.
            assertArrayEquals(encoded, bytes(codec.encodeMessage(decoded)));
        }
    }

    /**
     * Flattens several arrays into one, in order, so enum constants and records can share one
     * round-trip call.
     */
    private static Object[] all(Object[]... groups) {
        List<Object> out = new ArrayList<>();
        for (Object[] group : groups) {
            out.addAll(Arrays.asList(group));
        }
        return out.toArray();
    }

    @Test
    public void kind0Enums() {
        // Every constant of each listed enum is round-tripped under kind 0.
        roundTrip(0, all(CursorMode.values(), ShapeKind.values(), ColorKind.values(),
                FillKind.values(), LineStyle.values(), BorderKind.values(), GradientKind.values(),
                TextAlign.values(), FontWeight.values(), ImageFormat.values(), AudioCodec.values()));
    }

    @Test
    public void kind1EnumsAndRecords() {
        // These values appear both on their own and nested in larger records below, so their
        // encoding is checked at both depths.
        Point p = new Point(1.5, -2.25);
        Range2 r = new Range2(0.5, 9.75);
        TimeValue t1 = new TimeValue(1700000000000L);
        TimeValue t2 = new TimeValue(42L);
        Tag tag = new Tag("home");
        Segment seg = new Segment(p, new Point(3.0, 4.0));
        CurveSegment curve = new CurveSegment(0.1, p, 0.2, 0.3);
        LabelRecord label = new LabelRecord("a", "b", r);
        SingleRef ref = new SingleRef(seg);
        SizeRecord size = new SizeRecord(640.0, 480.0);
        Quad quad = new Quad(1.0, 2.0, 3.0, 4.0);
        DocumentRecord doc = new DocumentRecord(true, ref, ZoneType.RURAL, size, false, true, false,
                true, false, true, false, true, false, quad, true, false, true, false,
                RegionKind.STATE, "x", "y");
        RoutingRecord route1 = new RoutingRecord(PhaseKind.END, tag, 7.5);
        // Tag is built from a Long here and from a String above, and both forms must round-trip.
        RoutingRecord route2 = new RoutingRecord(PhaseKind.START, new Tag(3L), 8.5);
        EdgeRecord edge = new EdgeRecord(List.of(p), List.of(t1), 5L);
        roundTrip(1, all(ZoneType.values(), UnitKind.values(), ModeKind.values(),
                RouteKind.values(), PhaseKind.values(), LevelKind.values(), RegionKind.values(),
                ScaleKind.values()));
        // Null fields, empty lists, byte arrays and a top-level list of records are included, so
        // their encodings are checked too.
        roundTrip(1, curve, new ObjectHolder(List.of(p, "s", 1L)), new SegmentHolder(curve),
                new PointHolder(p), new PairedRoute(seg, 2.5), new PointWeight(p, 0.75),
                new DoublePair(1.25, 2.5), new WeightedObject(0.5, r), new BoolValue(false),
                new NumberValue(3.5), new ExtendedRecord(true, t1, t2, false, 9L, 1.5, p, 2.5, "e"),
                new TrackRecord("track", List.of(p, seg), edge, 4.5, 6L, null), edge,
                new ArcRecord(p, 90.0), new TextValue("text"), r, t1, label,
                new FullRecord(1.0, r, true, false, true, tag, label, p, 2.0, false, 3.0, "one",
                        "two", ModeKind.DRIVING),
                new ConfigRecord("cfg", true, t1, false, List.of(1L), List.of("a"), true, t2, 7L, 8L),
                new ProfileRecord("prof", true, t1, false, RouteKind.SHORTEST, List.of(route1),
                        List.of(), route1, route2, true, 1L, 2L),
                route1, new PairRecord(LevelKind.HIGH, 0.5), new TripleRecord(1L, 2L, new byte[] {1, 2}),
                new MeasureRecord("m", true, 1.5, 3L, false, 4L), quad, p, seg,
                new Feature("f", p, seg, List.of(curve)),
                new NetworkRecord("net", tag, p, seg, 1.0, null, r, 2.0, 3.0, 4L, true, false), ref,
                new TableRecord(curve, doc, List.of(p), List.of(seg), List.of(), List.of(r),
                        List.of(t1), List.of(tag), List.of(label), List.of(quad)),
                doc, new PigeonReply(1L, 2L), new FlagRecord(true, false, 1.0, 2.0), size, tag,
                new Scalar(6.5), new BlobRecord(new byte[] {9}, r), new PairOfNames("a", "b"),
                new Stat("stat", 1.5, r), new Five("five", ScaleKind.LOGARITHMIC, 1.0, 2.0, null),
                new Quintet(new byte[] {4, 5}, ScaleKind.LINEAR, 1.0, null, 3.0),
                new HeaderRecord(t1, t2, new TimeValue(3L), tag, "head", new TimeValue(4L)),
                List.of(p, seg, label));
    }

    @Test
    public void kind2EnumsAndRecords() {
        // m appears on its own, wrapped, and inside the list held by TripleGroup.
        Measurement m = new Measurement(1.5, 2.5, 3L);
        roundTrip(2, all(Weekday.values(), Month.values(), Priority.values(), new Object[] {
                new Badge(true, false, 3L), m, new MeasurementWrapper(m), new CountValue(4L),
                new EnumPair(Month.MARCH, Weekday.FRIDAY), new StringPair("a", "b"),
                new TripleGroup(Priority.HIGH, new StringPair("c", "d"),
                        List.of(m, new CountValue(5L)))}));
    }

    @Test
    public void kind3EnumsAndRecords() {
        roundTrip(3, all(Category.values(), Flag.values(), new Object[] {
                new Address4("1", "2", "3", "4"), new TaggedText(Category.WORK, "t"),
                new BoolTriple(true, false, true)}));
    }

    @Test
    public void kind4EnumsAndRecords() {
        roundTrip(4, all(Mode.values(), new Object[] {
                new NamedFlag("n", true), new NamedMode("m", Mode.SILENT)}));
    }

    @Test
    public void kind7Records() {
        // A map of records and a list of records are covered under kind 7.
        roundTrip(7, new SettingsRecord(true, false, Map.of("k", new FlagValue(true))),
                new FlagValue(false), List.of(new FlagValue(true), new FlagValue(false)));
    }

    @Test
    public void standardValuesUseTheBaseCodecUnderEveryKind() {
        // Only standard types, including a null element and a nested map and list.
        Object value = Arrays.asList(null, true, 7, 8L, 2.5, "s", Map.of("k", List.of(1)));
        byte[] base = bytes(new StandardMessageCodec().encodeMessage(value));
        // Even kinds 9 and -1, which have no round-trip test above, accept standard values and
        // produce identical bytes.
        for (int kind : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 9, -1}) {
            MessageCodec codec = new TaggedValueCodec(kind);
            assertArrayEquals(base, bytes(codec.encodeMessage(value)));
            assertEquals(value, codec.decodeMessage(ByteBuffer.wrap(base)));
        }
        // Kinds 5 and 6 have no types of their own: a type byte from 129 up is corrupt there.
        byte[] enumBytes = bytes(new TaggedValueCodec(0).encodeMessage(CursorMode.TEXT));
        for (int kind : new int[] {5, 6}) {
            assertThrows(IllegalArgumentException.class,
                    () -> new TaggedValueCodec(kind).decodeMessage(ByteBuffer.wrap(enumBytes)));
        }
    }

    @Test
    public void unknownEnumCodeDecodesToNull() {
        // Builds a message by hand: type byte 129, then 99 written as a standard long. Under kinds
        // 0 to 4, code 99 matches no constant, so decoding gives null instead of throwing.
        ExposedByteArrayOutputStream out = new ExposedByteArrayOutputStream();
        out.write(129);
        new StandardMessageCodec().writeValue(out, 99L);
        for (int kind = 0; kind <= 4; kind++) {
            assertNull(new TaggedValueCodec(kind).decodeMessage(ByteBuffer.wrap(out.toByteArray())));
        }
    }

    @Test
    public void classNoCodecKnowsIsRefused() {
        // Each case pairs a kind with a value from another kind's set, or with a plain Object, so
        // that codec has no encoding for its class.
        Object[][] cases = {{5, CursorMode.TEXT}, {6, new Point(1.0, 2.0)}, {0, new Point(1.0, 2.0)},
                {1, Mode.SILENT}, {2, Category.WORK}, {3, new FlagValue(true)}, {4, Weekday.MONDAY},
                {7, ZoneType.URBAN}, {1, new Object()}};
        for (Object[] c : cases) {
            assertThrows(IllegalArgumentException.class,
                    () -> new TaggedValueCodec((Integer) c[0]).encodeMessage(c[1]));
        }
    }
}
