package account;

/** The signed-in user: the server's user id and the email the session was opened with. */
public class UserAccount {
    private final String id;
    private final String email;

    public UserAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
