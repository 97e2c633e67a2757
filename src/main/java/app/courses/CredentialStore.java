/*
 * Persists per-login-type account data in SharedPreferences: a username, password, token and user
 * id for a "Degree" login, a separate set for any other type string, and a first-run flag. Each
 * value sits in its own private preferences file whose name equals its key, so readers and writers
 * must use the same string for both. The save methods write with commit, which blocks until
 * written. Readers return null for anything never saved or already removed by clearCredentials.
 * getLoggedInTypes keys on the stored user id, while hasCredentials keys on the stored username,
 * so the two can disagree.
 */
package app.courses;

import android.content.Context;
import android.content.SharedPreferences;

public final class CredentialStore
{
    /**
     * Only the exact string "Degree" selects the degree keys; "Diploma" and every other value
     * write the diploma keys, and a null type throws from contentEquals. credentials[0] is stored
     * as the username and credentials[1] as the password. An empty array throws before anything is
     * written, while a one-element array commits the username and then throws.
     */
    public final static void saveCredentials(final String[] credentials, final Context context, final String type)
    {
        if (type.contentEquals("Degree"))
        {
            final SharedPreferences.Editor usernameEditor = context.getSharedPreferences("com.jalroren.IOU.username_degree", Context.MODE_PRIVATE).edit();
            usernameEditor.putString("com.jalroren.IOU.username_degree", credentials[0]);
            usernameEditor.commit();
            final SharedPreferences.Editor passwordEditor = context.getSharedPreferences("com.jalroren.IOU.password_degree", Context.MODE_PRIVATE).edit();
            passwordEditor.putString("com.jalroren.IOU.password_degree", credentials[1]);
            passwordEditor.commit();
        }
        else
        {
            final SharedPreferences.Editor usernameEditor = context.getSharedPreferences("com.jalroren.IOU.username_diploma", Context.MODE_PRIVATE).edit();
            usernameEditor.putString("com.jalroren.IOU.username_diploma", credentials[0]);
            usernameEditor.commit();
            final SharedPreferences.Editor passwordEditor = context.getSharedPreferences("com.jalroren.IOU.password_diploma", Context.MODE_PRIVATE).edit();
            passwordEditor.putString("com.jalroren.IOU.password_diploma", credentials[1]);
            passwordEditor.commit();
        }
    }

    /**
     * Returns a new two-slot array with the username first and the password second, either of
     * which is null when not saved. The type is matched the same way as in saveCredentials.
     */
    public final static String[] getCredentials(final Context context, final String type)
    {
        String[] credentials;
        if (type.contentEquals("Degree"))
            credentials = new String[] { context.getSharedPreferences("com.jalroren.IOU.username_degree", Context.MODE_PRIVATE).getString("com.jalroren.IOU.username_degree", null), context.getSharedPreferences("com.jalroren.IOU.password_degree", Context.MODE_PRIVATE).getString("com.jalroren.IOU.password_degree", null) };
        else
            credentials = new String[] { context.getSharedPreferences("com.jalroren.IOU.username_diploma", Context.MODE_PRIVATE).getString("com.jalroren.IOU.username_diploma", null), context.getSharedPreferences("com.jalroren.IOU.password_diploma", Context.MODE_PRIVATE).getString("com.jalroren.IOU.password_diploma", null) };

        return credentials;
    }

    /**
     * Yields 0 until saveFirstAppRun has stored 1, so a result of 0 marks a first start.
     */
    public final static int getFirstAppRun(final Context context)
    {
        return context.getSharedPreferences("com.jalroren.IOU.first_app_run", Context.MODE_PRIVATE).getInt("com.jalroren.IOU.first_app_run", 0);
    }

    /**
     * Marks the intro as seen, so later starts route onward.
     */
    public final static void saveFirstAppRun(final Context context)
    {
        context.getSharedPreferences("com.jalroren.IOU.first_app_run", Context.MODE_PRIVATE).edit().putInt("com.jalroren.IOU.first_app_run", 1).commit();
    }

    /**
     * The token saved for the type, or null.
     */
    public final static String getToken(final Context context, final String type)
    {
        final String key = type.contentEquals("Degree") ? "com.jalroren.IOU.token_degree" : "com.jalroren.IOU.token_diploma";
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * The user id saved for the type, or null.
     */
    public final static String getUserId(final Context context, final String type)
    {
        final String key = type.contentEquals("Degree") ? "com.jalroren.IOU.userId_degree" : "com.jalroren.IOU.userId_diploma";
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Slot 0 holds "Degree" and slot 1 holds "Diploma" when a user id was saved for that type, and
     * null otherwise. Both slots are null when neither login saved an id, so each slot must be
     * checked.
     */
    public static String[] getLoggedInTypes(Context context) {
        String[] loggedInTypes = new String[2];
        final String degreeLoginId = context.getSharedPreferences("com.jalroren.IOU.userId_degree", Context.MODE_PRIVATE).getString("com.jalroren.IOU.userId_degree", null);
        if (degreeLoginId == null) {
            loggedInTypes[0] = null;
        } else {
            loggedInTypes[0] = "Degree";
        }
        final String diplomaLoginId = context.getSharedPreferences("com.jalroren.IOU.userId_diploma", Context.MODE_PRIVATE).getString("com.jalroren.IOU.userId_diploma", null);
        if (diplomaLoginId == null) {
            loggedInTypes[1] = null;
        } else {
            loggedInTypes[1] = "Diploma";
        }
        return loggedInTypes;
    }

    /**
     * Only usernames are checked, so a stored password, token or user id alone still yields false.
     * The diploma key is read only when no degree username exists.
     */
    public final static boolean hasCredentials(final Context context)
    {
        final String degreeUsername2 = context.getSharedPreferences("com.jalroren.IOU.username_degree", Context.MODE_PRIVATE).getString("com.jalroren.IOU.username_degree", null);

        if (degreeUsername2 != null)
            return true;

        final String diplomaUsername2 = context.getSharedPreferences("com.jalroren.IOU.username_diploma", Context.MODE_PRIVATE).getString("com.jalroren.IOU.username_diploma", null);

        if (diplomaUsername2 != null)
            return true;

        return false;
    }

    /**
     * Types other than "Degree" write the diploma token. A null token removes the stored one, as
     * putString with null does.
     */
    public final static void saveToken(final String token, final Context context, final String type)
    {
        String key = "";
        if (type.contentEquals("Degree")) {
            key = "com.jalroren.IOU.token_degree";
        } else {
            key = "com.jalroren.IOU.token_diploma";
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, token);
        editor.commit();

    }

    /**
     * Clears all four values of one type. The branch removes the username, password and token, and
     * leaves key pointing at the user id file for the shared removal afterward.
     */
    public final static void clearCredentials(final Context context, final String type)
    {
        String key = "";
        if (type.contentEquals("Degree")) {
            key = "com.jalroren.IOU.username_degree";
            context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().remove(key).commit();
            key = "com.jalroren.IOU.password_degree";
            context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().remove(key).commit();
            key = "com.jalroren.IOU.token_degree";
            context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().remove(key).commit();
            key = "com.jalroren.IOU.userId_degree";
        } else {
            key = "com.jalroren.IOU.username_diploma";
            context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().remove(key).commit();
            key = "com.jalroren.IOU.password_diploma";
            context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().remove(key).commit();
            key = "com.jalroren.IOU.token_diploma";
            context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().remove(key).commit();
            key = "com.jalroren.IOU.userId_diploma";
        }
        // Removing the user id drops this type from getLoggedInTypes.
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * Stores the id that getLoggedInTypes and getUserId read back; any type but "Degree" goes to
     * the diploma key.
     */
    public final static void saveUserId(final String userId, final Context context, String type)
    {
        String key;
        if (type.contentEquals("Degree")) {
            key = "com.jalroren.IOU.userId_degree";
        } else {
            key = "com.jalroren.IOU.userId_diploma";
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, userId);
        editor.commit();
    }
}
