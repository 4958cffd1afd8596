package id.go.zensanex.sikd.model;

/**
 * A role of the office: its code (NamaRoles), short name (Singkatan) and title (Uraian).
 */
public class Roles {
    public String NamaRoles;
    public String Singkatan;
    public String Uraian;
}
