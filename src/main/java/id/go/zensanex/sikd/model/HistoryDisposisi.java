package id.go.zensanex.sikd.model;

/**
 * A past disposition of a letter: who sent it, to whom, and when.
 */
public class HistoryDisposisi {
    public String AsalDisposisi;
    public String TujuanDisposisi;
    public String SignerDate;
}
