package id.go.zensanex.sikd.model;

/**
 * The server's answer to a login.
 */
public class User {
    public String IdUser;
    public String NamaUser;
    public String EmailUser;
    public String Role;
    public String Token;
}
