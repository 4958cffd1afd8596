package id.go.zensanex.sikd.model;

/**
 * The titles of the roles that a disposition went to.
 */
public class Uraian {
    public String jabatanTujuan;
}
