/*
 * Sends the spear list from server to client as a count followed by four varints per spear. The
 * decoder caps the count at 4096 and rebuilds one four-int array per entry.
 */
package dev.symelor.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server -> client: the spear list, four ints per spear. Sent on join and after a
 *  dimension change (see ServerNetworking). */
public record SpearsPayload(List<int[]> spears) implements class_8710 {

    public static final class_8710.class_9154<SpearsPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cosmic_apocalypse", "spears"));

    public static final class_9139<class_9129, SpearsPayload> CODEC = class_9139.method_56438(
            (p, buf) -> {
                // The encoder writes every int of each array, so each array must hold exactly four
                // values to match the decoder's four reads per spear.
                buf.method_10804(p.spears.size());
                for (int[] s : p.spears) {
                    for (int v : s) buf.method_10804(v);
                }
            },
            buf -> {
                // The cap also bounds the list allocation: a count of 10000 allocates and reads
                // only 4096 spears.
                int n = Math.min(4096, buf.method_10816());
                List<int[]> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    list.add(new int[]{buf.method_10816(), buf.method_10816(),
                            buf.method_10816(), buf.method_10816()});
                }
                return new SpearsPayload(list);
            });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
