package id.go.zensanex.sikd.model;

/**
 * A disposition together with the letter that it is about.
 */
public class DisDocInfo extends DisposisiInfo {
    public DocumentDetail documentDetail;
}
