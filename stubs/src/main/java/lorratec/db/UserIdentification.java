package lorratec.db;

/**
 * Stand-in for the host's user identity: only the administrator.
 */
public final class UserIdentification {

    private static final UserIdentification ADMIN = new UserIdentification();

    public static UserIdentification getAdminUserIdentification() {
        return ADMIN;
    }

    @Override
    public String toString() {
        return "admin";
    }
}
