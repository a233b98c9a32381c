/*
 * Supplies a Kotlin coroutine Flow, as a raw type, to callers.
 */
package data.flow;

import kotlinx.coroutines.flow.Flow;

public interface FlowProvider {

    Flow flow();

}
