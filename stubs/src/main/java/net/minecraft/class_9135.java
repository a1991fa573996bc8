// Stand-in for Minecraft's PacketCodecs (class_9135): the codecs the project names.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9135 {
    private class_9135() {}

    /** BOOL. */
    public static final class_9139<class_2540, Boolean> field_48547 = class_9139.method_56437(class_2540::method_52964, class_2540::readBoolean);
    /** VAR_INT. */
    public static final class_9139<class_2540, Integer> field_48550 = class_9139.method_56437(class_2540::method_10804, class_2540::method_10816);
    /** STRING (at most 32767 characters). */
    public static final class_9139<class_2540, String> field_48554 = method_56364(32767);
    /** BYTE_ARRAY. */
    public static final class_9139<class_2540, byte[]> field_48987 = class_9139.method_56437(class_2540::method_10813, class_2540::method_10795);

    /** string(maxLength). */
    public static class_9139<class_2540, String> method_56364(int maxLength) {
        return class_9139.method_56437((buf, s) -> buf.method_10788(s, maxLength), buf -> buf.method_10800(maxLength));
    }

    /** toList(): a varint count, then each element. */
    public static <B extends class_2540, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return codec -> class_9139.method_56437((buf, list) -> {
            buf.method_10804(list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int n = buf.method_10816();
            List<V> list = new ArrayList<>(Math.min(n, 65536));
            for (int i = 0; i < n; i++) list.add(codec.decode(buf));
            return list;
        });
    }
}
