// Stand-in for the Flutter engine's standard message codec (the Flutter host is not rebuilt).
// Values travel as a type byte and a little-endian payload: 0 null, 1 true, 2 false, 3 int,
// 4 long, 6 double (aligned to 8), 7 string, 8 byte[], 12 list, 13 map.
package messaging;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec {

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        ExposedByteArrayOutputStream out = new ExposedByteArrayOutputStream();
        writeValue(out, message);
        ByteBuffer buffer = ByteBuffer.allocateDirect(out.size());
        buffer.put(out.buffer(), 0, out.size());
        buffer.rewind();
        return buffer;
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        Object value = readValue(message);
        if (message.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    /** Reads one value: its type byte, then what readValueOfType reads for it. */
    public final Object readValue(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return readValueOfType(buffer.get(), buffer);
    }

    /** Reads the payload of a value of the given type. */
    public Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case 0:
                return null;
            case 1:
                return Boolean.TRUE;
            case 2:
                return Boolean.FALSE;
            case 3:
                return buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
            case 4:
                return buffer.order(ByteOrder.LITTLE_ENDIAN).getLong();
            case 6:
                align(buffer, 8);
                return buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
            case 7:
                return new String(bytes(buffer), StandardCharsets.UTF_8);
            case 8:
                return bytes(buffer);
            case 12: {
                int size = readSize(buffer);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case 13: {
                int size = readSize(buffer);
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(buffer), readValue(buffer));
                }
                return map;
            }
            // Type bytes 5, 9, 10, 11 and 14 reach this throw in this stub, while Flutter's codec
            // reads them as a big integer and as typed numeric arrays.
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    /** Writes one value: its type byte and payload. */
    public void writeValue(ExposedByteArrayOutputStream output, Object value) {
        if (value == null) {
            output.write(0);
        } else if (value instanceof Boolean) {
            output.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            output.write(3);
            writeInt(output, ((Number) value).intValue());
        } else if (value instanceof Long) {
            output.write(4);
            writeLong(output, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            output.write(6);
            while (output.size() % 8 != 0) {
                output.write(0);
            }
            writeLong(output, Double.doubleToLongBits(((Number) value).doubleValue()));
        } else if (value instanceof CharSequence) {
            output.write(7);
            writeBytes(output, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            output.write(8);
            writeBytes(output, (byte[]) value);
        } else if (value instanceof List) {
            output.write(12);
            List<?> list = (List<?>) value;
            writeSize(output, list.size());
            for (Object item : list) {
                writeValue(output, item);
            }
        } else if (value instanceof Map) {
            output.write(13);
            Map<?, ?> map = (Map<?, ?>) value;
            writeSize(output, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(output, entry.getKey());
                writeValue(output, entry.getValue());
            }
        } else {
            // BigInteger values and int, long, double and float arrays throw here in this stub,
            // while Flutter's codec encodes them under those extra types.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '"
                    + value.getClass() + "'");
        }
    }

    private static void align(ByteBuffer buffer, int alignment) {
        int mod = buffer.position() % alignment;
        if (mod != 0) {
            buffer.position(buffer.position() + alignment - mod);
        }
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        buffer.get(bytes);
        return bytes;
    }

    private static int readSize(ByteBuffer buffer) {
        int first = buffer.get() & 0xff;
        if (first < 254) {
            return first;
        }
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return first == 254 ? buffer.getChar() : buffer.getInt();
    }

    private static void writeSize(ExposedByteArrayOutputStream output, int size) {
        if (size < 254) {
            output.write(size);
        } else if (size <= 0xffff) {
            output.write(254);
            output.write(size);
            output.write(size >>> 8);
        } else {
            output.write(255);
            writeInt(output, size);
        }
    }

    private static void writeBytes(ExposedByteArrayOutputStream output, byte[] bytes) {
        writeSize(output, bytes.length);
        output.write(bytes, 0, bytes.length);
    }

    private static void writeInt(ExposedByteArrayOutputStream output, int value) {
        for (int i = 0; i < 4; i++) {
            output.write(value >>> (8 * i));
        }
    }

    private static void writeLong(ExposedByteArrayOutputStream output, long value) {
        for (int i = 0; i < 8; i++) {
            output.write((int) (value >>> (8 * i)));
        }
    }
}
