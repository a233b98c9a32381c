/*
 * Static hooks taking a Compose SnapshotObserver and snapshots. createInstanceObservers returns
 * null whatever its arguments, and attachInstanceObservers, notifyModified and detachSnapshot have
 * empty bodies, so calling them changes no state. The abstract class declares no instance members.
 */
package snapshots;

import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.runtime.snapshots.tooling.SnapshotInstanceObservers;
import androidx.compose.runtime.snapshots.tooling.SnapshotObserver;

import java.util.Set;

public abstract class SnapshotTooling {


    public static SnapshotInstanceObservers createInstanceObservers(SnapshotObserver observer, Snapshot previousSnapshot, boolean isNested) {
        return null;
    }

    public static void attachInstanceObservers(SnapshotObserver observer, Snapshot snapshot, Snapshot toAttach, SnapshotInstanceObservers instanceObservers) {
    }


    public static void notifyModified(SnapshotObserver observer, Snapshot snapshot, Set modified) {
    }

    public static void detachSnapshot(SnapshotObserver observer, Snapshot snapshot) {

    }
}
