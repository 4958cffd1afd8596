package id.go.zensanex.sikd.model;

/**
 * The meta of a letter, as the server gives it. The app reads none of its members.
 */
public class DocumentMeta {
}
