package com.zensadex.beaconstac.scanner;

/** Decodes the URL of an Eddystone-URL frame (frame type, Tx power, scheme, encoded URL). */
public final class EddyStoneUrlUtils {
    private static final String[] SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
    private static final String[] EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/",
            ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    private EddyStoneUrlUtils() {
    }

    /** Null when the frame is too short or its scheme byte is unknown. */
    public static String decodeUrl(byte[] serviceData) {
        if (serviceData == null || serviceData.length < 3) return null;
        int scheme = serviceData[2] & 0xFF;
        if (scheme >= SCHEMES.length) return null;
        StringBuilder url = new StringBuilder(SCHEMES[scheme]);
        for (int i = 3; i < serviceData.length; i++) {
            int b = serviceData[i] & 0xFF;
            if (b < EXPANSIONS.length) {
                url.append(EXPANSIONS[b]);
            } else if (b > 0x20 && b < 0x7F) {
                url.append((char) b);
            }
        }
        return url.toString();
    }
}
