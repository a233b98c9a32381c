/*
 * Static methods take a ReceiveContentListener to add or remove, generally or for media. Each body
 * is empty, so calls return with no effect.
 */
package receivecontent;

import androidx.compose.foundation.content.ReceiveContentListener;

public abstract class ReceiveContentHelper {
    
    
    public static void addReceiver(ReceiveContentListener receiver){
    }

    public static void removeReceiver(ReceiveContentListener receiver){
    }

    public static void addMediaReceiver(ReceiveContentListener receiver){
    }

    public static void removeMediaReceiver(ReceiveContentListener receiver){
    }
}
