/*
 * Filters a stored list of users by name prefix, ignoring case. A user matches when the first or
 * last name starts with the query. Matches come back in a new list, in their original order.
 */
package user.search;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserSearchFilter {

    private final Context context;
    private List users;

    public UserSearchFilter(Context context) {
        this.context = context;
    }

    public void setUsers(List users) {
        this.users = users;
    }

    public List searchUsers(String query) {

        List<User> results = new ArrayList<>();

        // A null or empty query returns an empty list, not every user.
        if (query == null || query.isEmpty()) return results;

        // The query and the names are both lowercased with Locale.US, so matching does not depend
        // on the device's locale.
        query = query.toLowerCase(Locale.US);

        List<User> users = this.users;

        if (users == null || users.isEmpty()) return results;

        for (User user : users) {

            String firstName = user.getFirstName().toLowerCase(Locale.US);
            String lastName = user.getLastName().toLowerCase(Locale.US);

            // For example, "Jo" becomes "jo" and matches both "John Smith" and "Mary Jones", but
            // not "Ajo Lee".
            if (firstName.startsWith(query) || lastName.startsWith(query)) {
                results.add(user);
            }
        }

        return results;
    }
}
