package com.zensadex.beaconstac.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Round-trips a string map through Java object serialization. Both methods return null on an I/O
 * failure instead of throwing.
 */
public class SerializableInterface {


    /**
     * This function converts the HashMap<String,String> to a byte[].
     *
     * @param hashMap The input HashMap
     * @return byte[] if successful * null if not
     */
    public static byte[] serialize(HashMap<String, String> hashMap) {
        ByteArrayOutputStream bos;
        ObjectOutputStream out;
        try {
            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(hashMap);
            out.close();
            // Closing the object stream flushes its buffered data into bos, so the bytes are read
            // only after close.
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This function converts the byte[] to a HashMap<String,String>.
     *
     * @param b The input byte[]
     * @return HashMap<String,String> if successful * null if not
     */
    public static HashMap<String, String> deserialize(byte[] b) {
        ByteArrayInputStream bis;
        ObjectInputStream in;
        try {
            // A null array throws from this constructor instead of returning null.
            bis = new ByteArrayInputStream(b);
            in = new ObjectInputStream(bis);
            // Any serialized HashMap passes this cast. The key and value types are checked only
            // when the entries are used.
            HashMap<String, String> obj = (HashMap<String, String>) in.readObject();
            in.close();
            bis.close();
            return obj;
        } catch (ClassNotFoundException | IOException e) {
            return null;
        }
    }
}
