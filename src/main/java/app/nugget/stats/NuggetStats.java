/*
 * Keeps the last known like and comment counts of nuggets in two static maps keyed by the nugget's
 * key. Every static update method calls record, which copies both counts from the nugget; the
 * instance getters read them back through INSTANCE, giving 0.0 for a null nugget or unknown key.
 * Because the maps are static, all callers share one set of counts.
 */
package app.nugget.stats;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;

import java.util.HashMap;

public final class NuggetStats {

  public static final NuggetStats INSTANCE = new NuggetStats();

  private NuggetStats() {

  }

  private static HashMap likes = new HashMap();
  private static HashMap comments = new HashMap();
  public static final int SIZE = 8;


  public final double getComments(Nugget nugget) {
    if (nugget != null) {
      // The stored value is cast to Double; a key never recorded gives null and falls back to 0.0.
      Double commentCount = (Double) comments.get(nugget.getKey());
      return commentCount != null ? commentCount : 0.0;
    }
    return 0.0;
  }

  public final double getLikes(Nugget nugget) {
    if (nugget != null) {
      Double likeCount = (Double) likes.get(nugget.getKey());
      return likeCount != null ? likeCount : 0.0;
    }
    return 0.0;
  }

  public final double getCommentCount(Nugget nugget) {
    return getComments(nugget);
  }

  /**
   * Stores the nugget's current like and comment counts. Static, so it is reachable both as
   * NuggetStats.x(...) and through INSTANCE; the other names are the callers' names for the same
   * update.
   */
  public static void record(Nugget nugget) {
    if (nugget != null) {
      // A later record for the same key overwrites both earlier counts.
      likes.put(nugget.getKey(), nugget.getLikes());
      comments.put(nugget.getKey(), nugget.getComments());
    }
  }

  public static void updateNugget(Nugget nugget) {
    record(nugget);
  }

  public static void updateComments(Nugget nugget) {
    record(nugget);
  }

  public static void updateCommentCount(Nugget nugget) {
    record(nugget);
  }

  public static void comments(Nugget nugget) {
    record(nugget);
  }

  public static void saveStats(Nugget nugget) {
    record(nugget);
  }
}
