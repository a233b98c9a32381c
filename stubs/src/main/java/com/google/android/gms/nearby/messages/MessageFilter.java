// Stand-in for Play services Nearby's MessageFilter: the namespaced message types to receive.
package com.google.android.gms.nearby.messages;

import java.util.ArrayList;
import java.util.List;

public class MessageFilter {
    private final List<String[]> types;

    private MessageFilter(List<String[]> types) {
        this.types = types;
    }

    public static class Builder {
        private final List<String[]> types = new ArrayList<>();

        public Builder includeNamespacedType(String namespace, String type) {
            types.add(new String[]{namespace, type});
            return this;
        }

        public MessageFilter build() {
            return new MessageFilter(new ArrayList<>(types));
        }
    }
}
